package com.sysabex.idpool.android.sdk.core.producer;

import com.sysabex.idpool.android.sdk.IdPoolLog;
import com.sysabex.idpool.android.sdk.core.configuration.Configuration;
import com.sysabex.idpool.android.sdk.core.db.DbManager;
import com.sysabex.idpool.android.sdk.core.info.Info;
import com.sysabex.idpool.android.sdk.core.info.InfoConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs every info configuration's producer. When the last result arrives, it stores the results
 * and removes info no longer configured.
 */
public class Producer implements Runnable, ProducerInfoReady {

    public List<Info> producedInfoList = new ArrayList<>();
    public Configuration configuration;
    /**
     * Results still outstanding: set to the list size in run, then decremented once per skip or
     * per reported info.
     */
    public int mTasksLeft;
    public Runnable callback;

    public Producer(Configuration aConfiguration, Runnable aCallback) {
        this.configuration = aConfiguration;
        this.callback = aCallback;
    }

    /**
     * Only ON_DEMAND gives true; any other value also yields false.
     */
    private boolean applyProduceMethodRule(InfoConfiguration infoConfig) {
        boolean result;
        if (infoConfig.getProduceMethod().equals(ProduceMethod.DO_NOT_PRODUCE))
            result = false;
        else
            result = infoConfig.getProduceMethod().equals(ProduceMethod.ON_DEMAND);

        IdPoolLog.d("Produce Method Rule result: ",
                Boolean.toString(result),
                infoConfig.toString());
        return result;
    }

    @Override
    public void OnProducerInfoReady(Info info) {
        try {
            if (info != null)
                producedInfoList.add(info);

            // Each produced configuration must report exactly once. A second report pushes the
            // count below zero, so the save never happens.
            mTasksLeft--;
            /* Check if all tasks are completed */
            if (mTasksLeft == 0) {
                /* Save all produced info */
                DbManager.get().insertInfoList(producedInfoList);
                /* Delete unwanted info from previous configurations */
                DbManager.get().deleteUnwantedInfo(configuration.getInfoConfigurationList());
                // The callback runs after both database writes, so it sees the stored info. The
                // list is reset afterwards for the next run.
                if (callback != null)
                    callback.run();

                /* start fresh */
                producedInfoList = new ArrayList<>();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            /* That exception should have been handled, app has big problems */
            IdPoolLog.e("Unexpected Error at Producer thread.", t.getMessage());
        }
    }

    @Override
    public void run() {
        try {
            // The total is set before any produceInfo call so a synchronous report cannot reach
            // zero early. Example: 3 configurations, 1 skipped, leaves 2 reports to wait for.
            mTasksLeft = configuration.getInfoConfigurationList().size();
            if (mTasksLeft == 0) {
                // Nothing to produce: report once so the callback still runs
                mTasksLeft = 1;
                OnProducerInfoReady(null);
            }
            for (InfoConfiguration infoConfig : configuration.getInfoConfigurationList()) {
                boolean isProduce = true;

                /* apply rules to infoConfig */
                isProduce &= applyProduceMethodRule(infoConfig);

                if (isProduce) {
                    // May report back immediately or later; either way it calls
                    // OnProducerInfoReady.
                    infoConfig.produceInfo(this);
                    IdPoolLog.i("Produced " + infoConfig);
                } else {
                    // Skipped configurations report back with no info, so they count as done
                    OnProducerInfoReady(null);
                    IdPoolLog.d("Not produced " + infoConfig);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            /* That exception should have been handled, app has big problems */
            IdPoolLog.e("Unexpected Error at Producer thread.", t.getMessage());
        }
    }
}
