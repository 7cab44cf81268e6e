package com.zenrinia.android.ultimatefriendtest.datastructure;

/**
 * Chat message entry with a user id, time string and unread count, defaulting to empty and zero.
 */
public class MessageChat {
    public String message = "";
    public String userId = "";
    public String time = "";
    public int unread = 0;
}
