package com.weltato.sysabexGollerCepte.network.services.premium;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/** A package offered for sale. Parcelled as its JSON. */
public class SubscriptionPackage implements IPremiumPackage, Parcelable {

    public int id;
    public String packageName;
    /** The store (SKU) and payment offer id. */
    public String packageOfferId;
    /** Lower is higher: an owned package of lower priority blocks buying one of a higher. */
    public int packagePriority;
    public String packageImage;
    public String price;
    public String localCurrency;
    public String chargingPeriod;
    public List<PackageContent> packageContentList;

    public Integer id() {
        return id;
    }

    /** Only a package with an id and an offer id can be bought. */
    public boolean isValid() {
        return id > 0 && packageOfferId != null && !packageOfferId.isEmpty();
    }

    @Override
    public String packageName() {
        return packageName;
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
        return packageContentList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<SubscriptionPackage> CREATOR = new Creator<SubscriptionPackage>() {
        @Override
        public SubscriptionPackage createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), SubscriptionPackage.class);
        }

        @Override
        public SubscriptionPackage[] newArray(int size) {
            return new SubscriptionPackage[size];
        }
    };
}
