package com.zenrinia.android.ultimatefriendtest.datastructure;

/**
 * Friend row with name parts, an id and two flags, isloader and isChecked, both starting false.
 */
public class MutualFriend {
    public String last_name = "";
    public String id = "";
    public String first_name = "";
    public String name = "";
    public boolean isloader = false;
    public boolean isChecked = false;
}
