package com.zenrinia.android.ultimatefriendtest.datastructure;

/**
 * Reduced game record holding only ids, the game-over flag, round limit and selected likes.
 */
public class Game3 {
    public String challengerId;
    public Boolean isGameOver;
    public int maxRounds;
    public String objectId;
    public String selectedLikes;
    public String userId = "NoneTitle";
}
