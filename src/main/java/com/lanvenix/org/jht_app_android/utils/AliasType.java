package com.lanvenix.org.jht_app_android.utils;

/**
 * Alias types the push service binds to a device. PushUtils.upUserId and removeUserId take one of
 * these as aliasType, so the same value must be used to add and to remove an alias.
 */
public class AliasType {

    /**
     * The alias is the logged-in user's id.
     */
    public static final String USERID = "userid";

}
