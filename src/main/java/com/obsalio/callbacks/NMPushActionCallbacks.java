/*
 * Hooks an app implements to follow a push from token registration through arrival to the user's
 * reaction. Each receives the raw data bundle next to its parsed object, and the carousel hook
 * also gets the selected index; onPushRegister instead gets the provider name and token.
 */
package com.obsalio.callbacks;

import android.content.Context;
import android.os.Bundle;

import com.obsalio.ObsalioCarouselObject;
import com.obsalio.ObsalioPushObject;

/**
 * The app's hooks on Obsalio pushes, set with Obsalio.init. The Bundle is the push's data.
 */
public interface NMPushActionCallbacks {
    void onPushRegister(Context context, String provider, String token);

    void onPushReceive(Context context, Bundle bundle, ObsalioPushObject push);

    void onPushOpen(Context context, Bundle bundle, ObsalioPushObject push);

    void onPushDismiss(Context context, Bundle bundle, ObsalioPushObject push);

    void onPushButtonClicked(Context context, Bundle bundle, ObsalioPushObject push);

    void onCarouselObjectSelected(Context context, Bundle bundle, ObsalioPushObject push, int index, ObsalioCarouselObject carouselObject);
}
