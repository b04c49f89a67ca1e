package com.weltato.sysabexGollerCepte.network.services.premium;

import java.util.List;

/** What the package pop-up shows of a package, whether offered or owned. */
public interface IPremiumPackage {

    String packageName();

    String packageImage();

    String price();

    String localCurrency();

    String chargingPeriod();

    List<PackageContent> packageContentList();
}
