/*
 * Stand-in for Huawei's HMF completion callback (com.huawei.hmf.tasks.OnCompleteListener), not
 * served by Maven.
 */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
