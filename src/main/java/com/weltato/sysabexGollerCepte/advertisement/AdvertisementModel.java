package com.weltato.sysabexGollerCepte.advertisement;

/**
 * One remote advertisement/feature setting: a key such as "ad.bannerNewsList.enabled" and its
 * value, always a string.
 */
public class AdvertisementModel {
    public String key;
    public String value;
}
