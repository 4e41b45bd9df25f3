/*
 * Shared string constants: a URL prefix for group invite icons, service and alarm identifiers,
 * preference keys, table names and a logging tag.
 */
package br.com.bralerel.groups_for_whatsapp.utils;

public class VarLibrary {
    /**
     * Ends with a slash, so an appended value needs no separator.
     */
    public static final String LINK_GROUP_ICON_PREFIX = "https://chat.whatsapp.com/invite/icon/";
    public static final String MY_SERVICE = "GW_SERVICE";
    public static final String MY_ALARM = "GW_ALARM";
    public static final String PREF_USER = "GW_USER";
    public static final String PREF_SHOW_ADULT_MESSAGE = "GW_SHOW_ADULT_MESSAGE";
    public static final String PREF_WELCOME_MESSAGE = "GW_WELCOME_MESSAGE";
    public static final String TABLE_USERS = "Users";
    public static final String TABLE_GROUPS = "Groups";
    /**
     * Unlike the other table names, this one contains a space.
     */
    public static final String TABLE_REPORTED_GROUPS = "Reported Groups";
    public static final String TAG = "GW_TAG";
}
