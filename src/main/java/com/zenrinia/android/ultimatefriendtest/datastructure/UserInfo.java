package com.zenrinia.android.ultimatefriendtest.datastructure;

/**
 * Basic user profile of ids, names, gender and a coin total; strings default to empty and the
 * total to zero.
 */
public class UserInfo {
    public String objectId = "";
    public String fbId = "";
    public String name = "";
    public String first_name = "";
    public String last_name = "";
    public String gender = "";
    public int sumCoins = 0;
}
