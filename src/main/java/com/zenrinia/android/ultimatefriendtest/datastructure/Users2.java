/*
 * Plain user record with the same fields as Users but no Parse base class.
 */
package com.zenrinia.android.ultimatefriendtest.datastructure;

public class Users2 {
    public String fbId;
    public String gender;
    public String imageURL;
    public String name;
    public String objectId;
    public int sumCoins;
    public String username;
}
