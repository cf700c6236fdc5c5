/*
 * Immutable holder for the five fields of a notification, plus the key names that are used both as
 * JSON and data keys and as intent extra names. Only the sub type getter adds behavior, defaulting
 * to "others".
 */
package com.fenvolia.notification;

public class Notification {

    /**
     * These keys must match the extra names read by Notf_DeepLinkActivity and the JSON keys read
     * by FirebaseNotificationService.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_TEXT = "text";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_FOR_ADMIN = "for_admin";
    public static final String KEY_FOR_SUBTYPE = "sub_type";

    private final String title;
    private final String text;
    private final String category;
    private final String for_admin;
    private final String subType;

    /**
     * Package-private, so instances are created only inside this package.
     */
    Notification(String title, String text, String category, String for_admin, String subType) {
        this.title = title;
        this.text = text;
        this.category = category;
        this.for_admin = for_admin;
        this.subType = subType;
    }


    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCategory() {
        return category;
    }

    public String getFor_admin() {
        return for_admin;
    }

    public String getSubType() {
        // A null or empty sub type reads as "others"; for example, "" and null both give "others",
        // and "update" stays "update".
        return subType != null && !subType.isEmpty() ? subType : "others";
    }
}
