/*
 * Callback that a finished SubmitInfoListTask passes itself to.
 */
package com.sysabex.idpool.android.sdk.core.submitter;

public interface SubmitListener {
    void onSubmitComplete(SubmitInfoListTask submitInfoListTask);
}
