/*
 * App-wide values read statically elsewhere: a log level with a derived debug flag, cache
 * durations, service keys, a timer length and phrase pools for right and wrong guesses.
 */
package com.zenrinia.android.ultimatefriendtest.datastructure;

public class Constants {
    public static int LOGLEVEL = 0;
    /**
     * Computed once at class initialisation, so assigning LOGLEVEL later leaves DEBUG unchanged.
     */
    public static boolean DEBUG = LOGLEVEL > 0;
    public static String GA_PROPERTY_ID = "YOUR_GA_PROPERTY_ID";

    /**
     * Durations are milliseconds in multiples of one day, 86400000 = 24 × 60 × 60 × 1000, so two
     * days is 2 × 86400000 = 172800000.
     */
    public static final int CACHE_DURATION_TWO_DAYS = 172800000;
    public static final int CACHE_DURATION_THREE_DAYS = 259200000;
    public static final int CACHE_DURATION_FOUR_DAYS = 345600000;
    public static final int CACHE_DURATION_FIVE_DAYS = 432000000;
    public static final int CACHE_DURATION_SIX_DAYS = 518400000;
    public static final int CACHE_DURATION_ONE_DAY = 86400000;
    /**
     * Integer.MAX_VALUE, the largest int.
     */
    public static final int CACHE_DURATION_INFINITE = 2147483647;
    public static final int CACHE_DURATION_ONE_WEEK = 604800000;

    public static final String FB_APP_ID = "YOUR_FB_APP_ID";

    public final static String flurry_app_key = "YOUR_FLURRY_APP_KEY";
    public static long timer_progress = 10000;

    public static String[] correctGuesses = {"Nice!", "Awesome!", "Great!", "Amazing!"};
    public static String[] wrongGuesses = {"Try harder!", "Uh-oh!", "Oops!", "Close!"};

}
