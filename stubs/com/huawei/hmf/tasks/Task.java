/*
 * Stand-in for Huawei's HMF task (com.huawei.hmf.tasks.Task), not served by Maven. Only the form
 * the HMS stand-ins hand out: a task that is already finished when it is made, successful when it
 * carries no exception.
 */
package com.huawei.hmf.tasks;

public class Task<TResult> {
    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The task is finished, so the listener runs at once. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
