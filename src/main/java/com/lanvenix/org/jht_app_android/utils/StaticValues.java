package com.lanvenix.org.jht_app_android.utils;

/**
 * Process-wide flags shared between screens.
 */
public class StaticValues {

    /**
     * true while no version check is pending. MainJhtActivity clears it before sending the check
     * and sets it back when the answer (or an error) arrives, so it must start as true or no check
     * is ever made.
     */
    public static boolean isUpdate = true;

}
