/*
 * Stand-in for HMS Core's task (com.huawei.hmf.tasks.Task), not served by Maven: the result of an
 * asynchronous HMS call.
 */
package com.huawei.hmf.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
