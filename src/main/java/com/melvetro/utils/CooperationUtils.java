package com.melvetro.utils;

/**
 * Device and app facts that the splash and the application fill in, for reports and the page.
 */
public class CooperationUtils {
    public static String deviceId;
    /** True only on the first launch, until the splash has read it. */
    public static boolean showSurvey;
    public static String systemVersion;
    public static String versionName;
}
