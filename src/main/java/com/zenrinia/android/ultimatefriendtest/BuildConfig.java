package com.zenrinia.android.ultimatefriendtest;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
