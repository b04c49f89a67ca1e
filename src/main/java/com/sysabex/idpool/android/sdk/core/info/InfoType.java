/*
 * Lists the kinds of info collected and maps each one to the producer class that InfoConfiguration
 * instantiates.
 */
package com.sysabex.idpool.android.sdk.core.info;

import com.sysabex.idpool.android.sdk.IdPoolLog;
import com.sysabex.idpool.android.sdk.core.producer.AndroidIdProducer;
import com.sysabex.idpool.android.sdk.core.producer.InfoProducer;
import com.sysabex.idpool.android.sdk.core.producer.UserReferenceProducer;

public enum InfoType {

    ANDROID_ID, USER_REFERENCE;

    /**
     * Unknown names are logged and give null; a null argument still throws NullPointerException
     * from valueOf.
     */
    static public InfoType parseInfoType(String infoType) {
        try {
            return valueOf(infoType);
        } catch (IllegalArgumentException e){
            IdPoolLog.d("Tried to parse and invalid info type: ", infoType);
            return null;
        }
    }

    public Class<? extends InfoProducer> getProducerClass() {
        // A new constant needs a case here, or the null default breaks InfoConfiguration's
        // reflection.
        switch (this) {
            case ANDROID_ID:
                return AndroidIdProducer.class;
            case USER_REFERENCE:
                return UserReferenceProducer.class;
            default:
                return null;
        }
    }

}
