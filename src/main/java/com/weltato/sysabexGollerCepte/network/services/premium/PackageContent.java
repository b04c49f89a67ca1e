package com.weltato.sysabexGollerCepte.network.services.premium;

/** One text of a package; contentTitle "title" or "detail" says where it is shown. */
public class PackageContent {

    public String contentTitle;
    public String contentValue;
}
