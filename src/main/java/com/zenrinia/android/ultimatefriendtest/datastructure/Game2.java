package com.zenrinia.android.ultimatefriendtest.datastructure;

import java.util.List;

/**
 * Plain game record: two Users2 players with their ids, a Friend pool, a round limit, selected
 * likes and whose turn it is.
 */
public class Game2 {
    public Users2 challenger;
    public String challengerId;
    public List<Friend> fbFriendPool;
    public Boolean isGameOver;
    public int maxRounds;
    public String objectId;
    public String selectedLikes;
    public Users2 user;
    public String userId;
    public Users2 userTurn;
}
