package com.zenrinia.android.ultimatefriendtest.datastructure;

import java.util.ArrayList;

/**
 * Question record with ids, a game_type, a list of fbUserIds and location fields from coordinates
 * down to zip, all held as strings.
 */
public class Questions {
    public String city;
    public String country;
    public String fbId;
    public ArrayList<String> fbUserIds;
    public String game_type;
    public String id;
    public String latitude;
    public String longitude;
    public String name;
    public String state;
    public String uid;
    public String zip;
}
