/*
 * Holds fixed values; IS_LIVE is the default SharedPrefUtils.getIsLive returns when nothing is
 * stored, and that flag picks URL_LIVE over URL_UAT as the default web address.
 */
package com.fenvolia.utils;

public class AppConstants {
    public static final boolean IS_LIVE = true;
    public static final String URL_UAT = "http://www.app-staging.example/web-app/index/";
    public static final String URL_LIVE = "https://www.app.example/web-app/index/";
    public static final String JAVASCRIPTCONSTANT = "TNApp";
    public static final String LOCATION_PERMISSION = "location";
    public static final String FILE_PERMISSION = "file";
    public static final String NOTIFICATION_PERMISSION = "notification";
    public static final String NOTF_UPDATE = "update";
    public static final String NOTF_OTHERS = "others";
}
