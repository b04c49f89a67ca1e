package com.weltato.sysabexGollerCepte.advertisement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.sysabex.utils.AlertExtensionKt;
import com.weltato.sysabexGollerCepte.utils.SharedPrefHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The remote ad and feature settings (flat key/value pairs from the backend) and the Google Ad
 * Manager ads they configure. A field of entry X is read from "X.field": enabled, androidId,
 * generalEnabled, cappingPeriod / cappingInterval (ms) and cappingLimit (-1: no capping),
 * requestOffset, delay and duration (ms), listOffset / listPeriod, title, subTitle, imageUrl, url.
 * Interstitial capping keeps its counters in SharedPrefHandler under the keys SspManager uses, so
 * both kinds of interstitial count against the same caps.
 */
public class AdvertisementManager {

    public interface InterstitialAdListener {
        void onAdClosed();

        void onAdFailed(boolean otherAdOnScreen);
    }

    public interface RewardedVideoListener {
        void onRewardedVideoAdLoaded(RewardedVideoAd rewardedVideoAd);

        void onRewarded(RewardItem rewardItem);

        void onRewardedVideoCompleted();

        void onRewardedVideoAdClosed();

        void onRewardedVideoAdFailedToLoad();
    }

    public interface PreRollAdListener {
        void onAdFailed(AdErrorEvent adErrorEvent);

        void onAdLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    public interface BundleCallback {
        void invoke(Bundle bundle);
    }

    public interface ResultCallback {
        void invoke(boolean isSuccess);
    }

    private static final String GENERAL = "ad.interstitialGeneral";
    private static AdvertisementManager instance;
    private static boolean interstitialOnScreen;

    private HashMap<String, String> allAdvertisementData;
    private final Map<String, PublisherAdView> listBanners = new HashMap<>();
    private final Map<String, RewardedVideoAd> rewardedAds = new HashMap<>();
    private AdsLoader adsLoader;
    private AdsLoader.AdsLoadedListener preRollLoaded;
    private AdErrorEvent.AdErrorListener preRollError;

    public static synchronized AdvertisementManager getInstance() {
        if (instance == null) instance = new AdvertisementManager();
        return instance;
    }

    /** Null until settings have been put. */
    public HashMap<String, String> getAllAdvertisementData() {
        return allAdvertisementData;
    }

    public void putAllAdvertisementData(Map<String, String> data) {
        if (allAdvertisementData == null) allAdvertisementData = new HashMap<>();
        allAdvertisementData.putAll(data);
    }

    public void clearAllAdvertisementData() {
        allAdvertisementData = null;
    }

    public boolean hasAdConfig() {
        return allAdvertisementData != null && !allAdvertisementData.isEmpty();
    }

    public String get(String key) {
        return allAdvertisementData == null ? null : allAdvertisementData.get(key);
    }

    public boolean isEnabled(String key) {
        return "true".equalsIgnoreCase(get(key + ".enabled"));
    }

    /** Fun-page entries stay on until the settings turn them off. */
    public boolean isEnabledFun(String key) {
        return !"false".equalsIgnoreCase(get(key + ".enabled"));
    }

    /** Whether the unit's interstitials are capped together under "ad.interstitialGeneral". */
    public boolean isGeneralEnabled(String key) {
        return "true".equalsIgnoreCase(get(key + ".generalEnabled"));
    }

    /** The Ad Manager unit id (or campaign id); "" when unset. */
    public String getId(String key) {
        String id = get(key + ".androidId");
        return id == null ? "" : id;
    }

    public String getTitle(String key) {
        return get(key + ".title");
    }

    public String getSubTitle(String key) {
        return get(key + ".subTitle");
    }

    public String getImageUrl(String key) {
        return get(key + ".imageUrl");
    }

    /** Null when no url is set. */
    public String getUrlFun(String key) {
        String url = get(key + ".url");
        return url == null || url.isEmpty() ? null : url;
    }

    public long getCappingPeriod(String key) {
        return number(key + ".cappingPeriod", -1);
    }

    public int getCappingLimit(String key) {
        return (int) number(key + ".cappingLimit", -1);
    }

    public long getCappingInterval(String key) {
        return number(key + ".cappingInterval", -1);
    }

    public int getRequestOffset(String key) {
        return (int) number(key + ".requestOffset", -1);
    }

    public long getDelay(String key) {
        return number(key + ".delay", 0);
    }

    public long getDuration(String key) {
        return number(key + ".duration", 0);
    }

    /** Number of list items before the first banner; -1 when unset. */
    public int getBannerListOffset(String key) {
        return (int) number(key + ".listOffset", -1);
    }

    /** Number of list items between two banners; -1 when unset. */
    public int getBannerListPeriod(String key) {
        return (int) number(key + ".listPeriod", -1);
    }

    /** Banners a list of size items gets: one before item offset, then one every period items. */
    public int getBannerCountForList(String key, int size) {
        int offset = getBannerListOffset(key), period = getBannerListPeriod(key);
        if (!isEnabled(key) || offset < 0 || period < 0 || size <= offset) return 0;
        return (size - 1 - offset) / Math.max(period, 1) + 1;
    }

    private long number(String key, long fallback) {
        String value = get(key);
        try {
            return value == null ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public void showSingleBannerAd(String key, Context context, ViewGroup container) {
        showSingleBannerAd(key, context, container, null);
    }

    /** Puts the unit's banner into the container once it has loaded, then runs onLoaded. */
    public void showSingleBannerAd(String key, Context context, ViewGroup container, Runnable onLoaded) {
        loadBanner(key, context, container, null, onLoaded);
    }

    public void showBannerAd(String key, Context context, ViewGroup container, int position) {
        showBannerAd(key, context, container, position, null);
    }

    /** A list slot keeps its banner, so a rebound row gets it back without a new request. */
    public void showBannerAd(String key, Context context, ViewGroup container, int position, Runnable onLoaded) {
        PublisherAdView kept = listBanners.get(key + "#" + position);
        if (kept == null) {
            loadBanner(key, context, container, key + "#" + position, onLoaded);
            return;
        }
        if (kept.getParent() != null) ((ViewGroup) kept.getParent()).removeView(kept);
        container.removeAllViews();
        container.addView(kept);
        container.setVisibility(View.VISIBLE);
        if (onLoaded != null) onLoaded.run();
    }

    /** Destroys the kept list banners (they hold their screen's context). */
    public void destroyBanners() {
        for (PublisherAdView view : listBanners.values()) view.destroy();
        listBanners.clear();
    }

    private void loadBanner(String key, Context context, ViewGroup container, String slot, Runnable onLoaded) {
        if (context == null || container == null || !isEnabled(key) || getId(key).isEmpty()) return;
        PublisherAdView view = new PublisherAdView(context);
        view.setAdUnitId(getId(key));
        view.setAdSizes(AdSize.BANNER, AdSize.LARGE_BANNER);
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (slot != null && listBanners.get(slot) == view) return;
                if (slot != null) listBanners.put(slot, view);
                if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
                container.removeAllViews();
                container.addView(view);
                container.setVisibility(View.VISIBLE);
                if (onLoaded != null) onLoaded.run();
            }
        });
        view.loadAd(new PublisherAdRequest.Builder().build());
    }

    public void showInterstitialAd(String key, Activity activity, Lifecycle lifecycle) {
        showInterstitialAd(key, activity, lifecycle, null);
    }

    /** Capped with the general interstitial settings when both flags say so, else with the unit's. */
    public void showInterstitialAd(String key, Activity activity, Lifecycle lifecycle, InterstitialAdListener listener) {
        String id = getId(key);
        String capKey = isEnabled(GENERAL) && isGeneralEnabled(key) ? GENERAL : key;
        showInterstitial(key, id, capKey.equals(GENERAL) ? GENERAL : id, activity, lifecycle,
                getCappingPeriod(capKey), getCappingLimit(capKey), getCappingInterval(capKey), listener);
    }

    public void showInterstitialAd(String key, String id, Activity activity, Lifecycle lifecycle,
                                   long period, int limit, long interval) {
        showInterstitial(key, id, id, activity, lifecycle, period, limit, interval, null);
    }

    /**
     * In each period (started by its first show) at most limit shows, interval apart; the counters
     * move when the ad is shown. Every path that shows nothing reports onAdFailed.
     */
    private void showInterstitial(String key, String id, String name, Activity activity, Lifecycle lifecycle,
                                  long period, int limit, long interval, InterstitialAdListener listener) {
        if (interstitialOnScreen) {
            if (listener != null) listener.onAdFailed(true);
            return;
        }
        boolean capped = period != -1 && limit != -1 && interval != -1;
        if (activity == null || !isEnabled(key) || id == null || id.isEmpty()
                || capped && isCapped(SharedPrefHandler.getInstance(activity), name, period, limit, interval)) {
            if (listener != null) listener.onAdFailed(false);
            return;
        }
        PublisherInterstitialAd ad = new PublisherInterstitialAd(activity);
        ad.setAdUnitId(id);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                boolean away = lifecycle != null && !lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
                if (away || interstitialOnScreen) {
                    if (listener != null) listener.onAdFailed(interstitialOnScreen);
                    return;
                }
                interstitialOnScreen = true;
                if (capped) countShow(SharedPrefHandler.getInstance(activity), name);
                ad.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) listener.onAdFailed(false);
            }

            @Override
            public void onAdClosed() {
                interstitialOnScreen = false;
                if (listener != null) listener.onAdClosed();
            }
        });
        ad.loadAd(new PublisherAdRequest.Builder().build());
    }

    private static boolean isCapped(SharedPrefHandler prefs, String name, long period, int limit, long interval) {
        long now = System.currentTimeMillis();
        if (now - period >= prefs.getLong("interstitialPeriodStartTime" + name, 0)) {
            prefs.putInt("interstitialCurrentShowCountForLimit" + name, 0);
            prefs.putLong("interstitialLastShowTimeForInterval" + name, 0);
        }
        return limit <= prefs.getInt("interstitialCurrentShowCountForLimit" + name, 0)
                || now - interval < prefs.getLong("interstitialLastShowTimeForInterval" + name, 0);
    }

    private static void countShow(SharedPrefHandler prefs, String name) {
        long now = System.currentTimeMillis();
        int shown = prefs.getInt("interstitialCurrentShowCountForLimit" + name, 0);
        if (shown == 0) prefs.putLong("interstitialPeriodStartTime" + name, now);
        prefs.putLong("interstitialLastShowTimeForInterval" + name, now);
        prefs.putInt("interstitialCurrentShowCountForLimit" + name, shown + 1);
    }

    /**
     * Loads the unit's rewarded video; the caller shows it from onRewardedVideoAdLoaded. With
     * checkEnabled a unit turned off reports a failed load at once, as does a missing id.
     */
    public RewardedVideoAd loadRewardedVideoAd(String key, Activity activity, RewardedVideoListener listener,
                                               boolean checkEnabled) {
        if (activity == null || checkEnabled && !isEnabled(key) || getId(key).isEmpty()) {
            listener.onRewardedVideoAdFailedToLoad();
            return null;
        }
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedAds.put(key, ad);
        ad.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                listener.onRewardedVideoAdLoaded(ad);
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                listener.onRewardedVideoAdClosed();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                listener.onRewarded(rewardItem);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                listener.onRewardedVideoAdFailedToLoad();
            }

            @Override
            public void onRewardedVideoCompleted() {
                listener.onRewardedVideoCompleted();
            }
        });
        ad.loadAd(getId(key), new PublisherAdRequest.Builder().build());
        return ad;
    }

    /** Whether a rewarded video of the unit is loaded and ready to show. */
    public boolean isRewardedAvailable(Activity activity, String key) {
        RewardedVideoAd ad = rewardedAds.get(key);
        return activity != null && ad != null && ad.isLoaded();
    }

    /** Requests the entry's VAST tag ("X.url") over the player; the caller starts the ads manager. */
    public void showPreRollAd(String key, Activity activity, PlayerView playerView, PreRollAdListener listener) {
        String tag = getUrlFun(key);
        if (activity == null || playerView == null || !isEnabled(key) || tag == null) return;
        removePreLoadListener();
        ImaSdkFactory factory = ImaSdkFactory.getInstance();
        ViewGroup overlay = playerView.getOverlayFrameLayout();
        adsLoader = factory.createAdsLoader(activity, factory.createImaSdkSettings(),
                ImaSdkFactory.createAdDisplayContainer(overlay, ImaSdkFactory.createSdkOwnedPlayer(activity, overlay)));
        preRollLoaded = listener::onAdLoaded;
        preRollError = listener::onAdFailed;
        adsLoader.addAdsLoadedListener(preRollLoaded);
        adsLoader.addAdErrorListener(preRollError);
        AdsRequest request = factory.createAdsRequest();
        request.setAdTagUrl(tag);
        adsLoader.requestAds(request);
    }

    public void removePreLoadListener() {
        if (adsLoader == null) return;
        adsLoader.removeAdsLoadedListener(preRollLoaded);
        adsLoader.removeAdErrorListener(preRollError);
        adsLoader = null;
    }

    /** Offers the enabled campaign; its button hands over the campaign's "contentId". */
    public void showCampaign(String key, Activity activity, BundleCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("contentId", get(key + ".contentId"));
        offer(key, activity, bundle, callback);
    }

    /** Offers the enabled rewarded campaign; its button hands over "contentName" and "contentDate". */
    public void showRewardedCampaign(Activity activity, String key, BundleCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("contentName", text(getTitle(key)));
        bundle.putString("contentDate", get(key + ".date"));
        offer(key, activity, bundle, callback);
    }

    private void offer(String key, Activity activity, Bundle bundle, BundleCallback callback) {
        if (activity == null || !isEnabled(key)) return;
        AlertExtensionKt.showRewardedCampaign(activity, text(getTitle(key)), text(getSubTitle(key)),
                text(get(key + ".buttonText")), getImageUrl(key), (dialog, which) -> {
                    dialog.dismiss();
                    callback.invoke(bundle);
                });
    }

    /**
     * When the warning is on, asks the user to log in: true when they accept (the app then restarts
     * into its login), false when they decline.
     */
    public void checkLoginStart(String key, Activity activity, ResultCallback callback) {
        if (activity == null || !isEnabled(key)) return;
        AlertExtensionKt.showAlert(activity, text(getTitle(key)), getSubTitle(key), "Giriş Yap", "Vazgeç", null,
                (dialog, which) -> callback.invoke(true), (dialog, which) -> callback.invoke(false), null, true);
    }
}
