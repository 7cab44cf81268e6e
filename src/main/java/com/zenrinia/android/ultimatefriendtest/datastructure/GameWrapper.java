/*
 * Game record shaped like GameParcel but using UserWrapper players and a raw JSONArray friend
 * pool, with the id in a capitalised ObjectId field.
 */
package com.zenrinia.android.ultimatefriendtest.datastructure;

import org.json.JSONArray;

public class GameWrapper {
    public UserWrapper challenger;
    public String challengerId;
    public JSONArray fbFriendPool;
    public Boolean isGameOver;
    public int maxRounds;
    public String selectedLikes;
    public UserWrapper user;
    public String userId;
    public UserWrapper userTurn;
    public String ObjectId;
}
