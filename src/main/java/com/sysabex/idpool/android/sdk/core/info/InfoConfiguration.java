/*
 * Binds one InfoType to its producer and to per-type settings kept in SharedPreferences under keys
 * of the form setting.TYPE, such as keep-last.ANDROID_ID. Setters write straight through and
 * return this for chaining, and getters read the stored value on every call. produceInfo records
 * the caller's callback and starts the producer. The producer's result comes back through
 * OnProducerResultReady, where it is wrapped in a new Info and handed on. The last-submitted time
 * is written as metadata rather than as configuration.
 */
package com.sysabex.idpool.android.sdk.core.info;

import com.sysabex.idpool.android.sdk.core.Util;
import com.sysabex.idpool.android.sdk.core.configuration.Configuration;
import com.sysabex.idpool.android.sdk.core.configuration.SharedPreferencesManager;
import com.sysabex.idpool.android.sdk.core.producer.InfoProducer;
import com.sysabex.idpool.android.sdk.core.producer.ProduceMethod;
import com.sysabex.idpool.android.sdk.core.producer.ProducerInfoReady;
import com.sysabex.idpool.android.sdk.core.producer.ProducerResultReady;
import com.sysabex.idpool.android.sdk.core.submitter.SubmitMethod;

import java.util.Date;

public class InfoConfiguration implements ProducerResultReady {

    public static String CONFIG_KEEP_LAST = "keep-last";
    public static String CONFIG_PREVENT_SUBMIT_FOR = "prevent-submit-for";
    public static String CONFIG_PRODUCE_METHOD = "produce-method";
    public static String CONFIG_STALE_AFTER = "stale-after";
    public static String CONFIG_SUBMIT_METHOD = "submit-method";

    public static String METADATA_LAST_SUBMITTED = "last-submitted";

    public InfoType infoType;
    public Configuration configuration;
    public InfoProducer infoProducer;
    /**
     * Overwritten by each produceInfo call, so only the most recent caller receives a result.
     */
    public ProducerInfoReady infoCallback;

    private String getConfigKey(String key) {
        // Requires infoType to be set, which the constructor does before anything else.
        return key + "." + infoType.name();
    }

    private void setInfoType(InfoType infoType) {
        this.infoType = infoType;
    }

    public InfoConfiguration(InfoType infoType, Configuration configuration) {

        setInfoType(infoType);
        this.configuration = configuration;

        try {
            // Reflection needs a public no-argument constructor on the producer class; if
            // instantiation fails, the trace is printed and infoProducer stays null.
            infoProducer = infoType.getProducerClass().newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    public Configuration configure() {
        return this.configuration;
    }

    public InfoType getInfoType() {
        return infoType;
    }

    /**
     * -1 disables keep-last pruning in DbManager; 0 removes every row of this type.
     */
    public long getKeepLast() {
        return SharedPreferencesManager.readConfigurationLong(getConfigKey(CONFIG_KEEP_LAST));
    }

    public long getLastSubmitted() {
        return SharedPreferencesManager.readMetadataLong(getConfigKey(METADATA_LAST_SUBMITTED));
    }

    @SuppressWarnings("unused")
    public long getPreventSubmitFor() {
        return SharedPreferencesManager.readConfigurationLong(getConfigKey(CONFIG_PREVENT_SUBMIT_FOR));
    }

    public ProduceMethod getProduceMethod() {
        return ProduceMethod.valueOf(SharedPreferencesManager.readConfigurationString(getConfigKey(CONFIG_PRODUCE_METHOD)));
    }

    /**
     * Compared with epoch milliseconds in DbManager; -1 disables age-based pruning.
     */
    public long getStaleAfter() {
        return SharedPreferencesManager.readConfigurationLong(getConfigKey(CONFIG_STALE_AFTER));
    }

    public SubmitMethod getSubmitMethod() {
        return SubmitMethod.valueOf(SharedPreferencesManager.readConfigurationString(getConfigKey(CONFIG_SUBMIT_METHOD)));
    }

    @Override
    public void OnProducerResultReady(String infoValue) {

        Info info = new Info();

        info.setInfoType(this.getInfoType());
        // Each result gets a fresh code from Util.getUUID(), which becomes the row's primary key
        // once stored.
        info.setInfoCode(Util.getUUID());
        info.setInfo(infoValue);
        info.setInfoCreateDate(new Date());

        infoCallback.OnProducerInfoReady(info);

    }

    public void produceInfo(ProducerInfoReady infoCallback) {

        // Set before produce() so the result has a target even if the producer calls back before
        // returning.
        this.infoCallback = infoCallback;

        infoProducer.produce(this);

    }

    public InfoConfiguration setKeepLast(int keepLast) {
        SharedPreferencesManager.writeConfiguration(getConfigKey(CONFIG_KEEP_LAST), keepLast);
        return this;
    }

    /**
     * Goes to the metadata store rather than the configuration store, using the same type-specific
     * key scheme.
     */
    public void setLastSubmitted(long lastSubmitted) {
        SharedPreferencesManager.writeMetadata(getConfigKey(METADATA_LAST_SUBMITTED), lastSubmitted);
    }

    public InfoConfiguration setPreventSubmitFor(long preventSubmitFor) {
        SharedPreferencesManager.writeConfiguration(getConfigKey(CONFIG_PREVENT_SUBMIT_FOR), preventSubmitFor);
        return this;
    }

    public InfoConfiguration setProduceMethod(ProduceMethod produceMethod) {
        SharedPreferencesManager.writeConfiguration(getConfigKey(CONFIG_PRODUCE_METHOD), produceMethod.name());
        return this;
    }

    public InfoConfiguration setStaleAfter(long staleAfter) {
        SharedPreferencesManager.writeConfiguration(getConfigKey(CONFIG_STALE_AFTER), staleAfter);
        return this;
    }

    public InfoConfiguration setSubmitMethod(SubmitMethod submitMethod) {
        SharedPreferencesManager.writeConfiguration(getConfigKey(CONFIG_SUBMIT_METHOD), submitMethod.name());
        return this;
    }

    @Override
    public String toString() {
        return infoType.name();
    }

}
