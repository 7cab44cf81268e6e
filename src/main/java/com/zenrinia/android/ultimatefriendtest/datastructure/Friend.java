/*
 * Plain holder for a friend's name parts and ids, with every field defaulting to an empty string
 * rather than null.
 */
package com.zenrinia.android.ultimatefriendtest.datastructure;

public class Friend {
    public String first_name = "";
    public String id = "";
    public String last_name = "";
    public String name = "";
    public String username = "";
    public String objectId = "";
}
