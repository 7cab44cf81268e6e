package com.zenrinia.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A string cache with an age: one file per key in the app's cache directory.
 */
public class CacheManager {
	private File mDir;

	public CacheManager(Context context) {
		mDir = new File(context.getCacheDir(), "strings");
		mDir.mkdirs();
	}

	/** The value written under key less than maxAge ms ago, else null. */
	public String getString(String key, long maxAge) {
		// The key is used directly as a file name, so it must not contain a path separator.
		File f = new File(mDir, key);
		// Age counts from the file's last write, so maxAge 0 always misses. For example, with a
		// write at 10:00 and a maxAge of 3600000, the file answers until 11:00.
		if (!f.exists() || System.currentTimeMillis() - f.lastModified() >= maxAge) return null;
		try {
			FileInputStream in = new FileInputStream(f);
			// The whole file is read into memory in one array.
			byte[] data = new byte[(int) f.length()];
			int read = 0;
			while (read < data.length) read += in.read(data, read, data.length - read);
			in.close();
			return new String(data, "UTF-8");
		} catch (IOException e) {
			// Any read error counts as a miss.
			return null;
		}
	}

	public void writeString(String value, String key) {
		try {
			// Writing again replaces the value and restarts its age.
			FileOutputStream out = new FileOutputStream(new File(mDir, key));
			out.write(value.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
