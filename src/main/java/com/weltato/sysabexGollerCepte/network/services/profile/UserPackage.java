/*
 * Lets an owned package stand wherever an IPremiumPackage is shown, so the same package pop-up
 * serves owned and offered packages. Each accessor returns its field as it is. packageName reads
 * displayName and packageContentList reads packageContents, the two places where the field names
 * differ from the interface's.
 */
package com.weltato.sysabexGollerCepte.network.services.profile;

import com.weltato.sysabexGollerCepte.network.services.premium.IPremiumPackage;
import com.weltato.sysabexGollerCepte.network.services.premium.PackageContent;

import java.util.List;

/** A package the user owns, as listed in the profile. */
public class UserPackage implements IPremiumPackage {

    /**
     * Boxed, unlike SubscriptionPackage.id, so it may be null here.
     */
    public Integer packageId;
    /**
     * The id that SubscriptionRequest sends to look up or cancel this package.
     */
    public String subscriptionId;
    public String displayName;
    public String packageImage;
    public String price;
    public String localCurrency;
    public String chargingPeriod;
    public List<PackageContent> packageContents;
    /** False for packages that can't be cancelled from the app. */
    public Boolean cancelable;

    @Override
    public String packageName() {
        return displayName;
    }

    @Override
    public String packageImage() {
        return packageImage;
    }

    @Override
    public String price() {
        return price;
    }

    @Override
    public String localCurrency() {
        return localCurrency;
    }

    @Override
    public String chargingPeriod() {
        return chargingPeriod;
    }

    @Override
    public List<PackageContent> packageContentList() {
        return packageContents;
    }
}
