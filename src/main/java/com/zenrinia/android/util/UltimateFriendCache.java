package com.zenrinia.android.util;

import java.util.UUID;

/**
 * Where downloaded pictures are kept: one flat directory, one file per URL.
 */
public class UltimateFriendCache {
	/** Set by the application to a folder of its cache directory. */
	public static String CACHE_DIRECTORY;

	public static String getCacheFileName(String url) {
		// The same URL always gives the same name. URLs that differ only in a query parameter get
		// different files.
		return CACHE_DIRECTORY + "/" + UUID.nameUUIDFromBytes(url.getBytes());
	}
}
