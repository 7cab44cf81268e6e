package com.zenrinia.android.ultimatefriendtest.datastructure;

/**
 * Plain user record with profile fields, coin and bomb counts, and three Boolean flags that stay
 * null until assigned.
 */
public class UserWrapper {
    public int bombCount;
    public String fbId;
    public String gender;
    public Boolean hasReviewApp;
    public Boolean hasWatchFeaturedVideo;
    public Boolean isAdFree;
    public String name;
    public String objectId;
    public int sumCoins;
    public String username;
}
