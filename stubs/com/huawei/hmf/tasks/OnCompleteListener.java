/*
 * Stand-in for HMS Core's task listener (com.huawei.hmf.tasks.OnCompleteListener), not served by
 * Maven.
 */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
