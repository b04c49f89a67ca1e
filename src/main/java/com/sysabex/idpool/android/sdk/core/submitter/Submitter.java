/*
 * Chooses which stored infos may be sent and submits them in one SubmitInfoListTask. run loads
 * every info from DbManager and drops each one whose configuration fails either the submit-method
 * rule or the prevention-window rule. Filtered-out infos stay in the database for a later run.
 * When the task completes, onSubmitComplete deletes the sent infos, stamps their configurations
 * with the current time and runs the callback.
 */
package com.sysabex.idpool.android.sdk.core.submitter;

import com.sysabex.idpool.android.sdk.IdPoolLog;
import com.sysabex.idpool.android.sdk.communication.InfoListRequest;
import com.sysabex.idpool.android.sdk.core.configuration.Configuration;
import com.sysabex.idpool.android.sdk.core.db.DbManager;
import com.sysabex.idpool.android.sdk.core.info.Info;
import com.sysabex.idpool.android.sdk.core.info.InfoConfiguration;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class Submitter implements Runnable, SubmitListener {

    public Configuration configuration;
    public Runnable callback;

    public Submitter(Configuration aConfiguration, Runnable aCallback) {
        this.configuration = aConfiguration;
        this.callback = aCallback;
    }

    /**
     * Only ON_DEMAND allows submission; DO_NOT_SUBMIT and any other value block it.
     */
    private boolean applySubmitMethodRule(Info info, InfoConfiguration infoConfig) {
        boolean result;
        if (infoConfig.getSubmitMethod().equals(SubmitMethod.DO_NOT_SUBMIT))
            result = false;
        else
            result = infoConfig.getSubmitMethod().equals(SubmitMethod.ON_DEMAND);

        IdPoolLog.d("Submit Method Rule result: ",
                Boolean.toString(result),
                info.toString(),
                infoConfig.toString());
        return result;
    }

    /**
     * Example: with a window of 60000 ms and a last submit 30000 ms ago, lastSubmitted is not
     * older than now minus 60000, so the info is held back. A value of -1 in either argument lets
     * it through.
     */
    private boolean applySubmitPreventionRule(Info info, long preventSubmitFor, long lastSubmitted) {
        /* -1 means the value is not set */
        boolean result = (
                preventSubmitFor == -1L ||
                lastSubmitted == -1L ||
                (lastSubmitted < (System.currentTimeMillis() - preventSubmitFor)));

        IdPoolLog.d("Submit Method Rule result: ",
                Boolean.toString(result),
                info.toString(),
                Long.toString(preventSubmitFor),
                Long.toString(lastSubmitted));

        return result;
    }

    @Override
    public void onSubmitComplete(SubmitInfoListTask task) {
        // The whole submitted list is deleted, including infos the server reported as invalid.
        // Each info's lastSubmitted is set to the completion time, which starts its prevention
        // window.
        DbManager.get().deleteInfo(task.getInfoList());
        for (Info info : task.getInfoList())
            configuration.getConfiguration(info.getInfoType()).setLastSubmitted(System.currentTimeMillis());
        if (callback != null)
            callback.run();
    }

    @Override
    public void run() {
        try {
            List<Info> infoList = DbManager.get().getInfoList();
            InfoListRequest infoListRequest = new InfoListRequest();
            infoListRequest.setIdentity(null);
            Iterator<Info> iterator = infoList.iterator();
            while (iterator.hasNext()) {
                Info info = iterator.next();
                InfoConfiguration infoConfig;
                infoConfig = configuration.getConfiguration(info.getInfoType());
                long preventSubmitFor = infoConfig.getPreventSubmitFor();
                long lastSubmitted = infoConfig.getLastSubmitted();

                /* apply rules to infoConfig */
                boolean isSubmit = true;

                isSubmit &= applySubmitMethodRule(info, infoConfig);

                isSubmit &= applySubmitPreventionRule(info, preventSubmitFor, lastSubmitted);

                if (!isSubmit) {
                    // Removing the info here only affects the in-memory list, not the stored row.
                    iterator.remove();
                    IdPoolLog.d("Not submitting:" + info);
                }

            }
            // The task starts even when every info was filtered out, and then posts an empty
            // infoList.
            SubmitInfoListTask task = new SubmitInfoListTask(this, infoList);
            task.execute(new URL[]{});
        } catch (Throwable t) {
            t.printStackTrace();
            /* That exception should have been handled, app has big problems */
            IdPoolLog.e("Unexpected Error at Submitter Thread.", t.getMessage());
        }
    }
}
