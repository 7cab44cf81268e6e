/*
 * Checks the caches directly, without going through any screen. CacheManager answers only while an
 * entry is younger than the requested age. RemoteImageView shows an already cached picture at once
 * and marks it with its keyed tags. An HTTPThread download that gets an error status leaves no
 * file behind; that case runs against a local HTTP server bound to a free port.
 */
package com.zenrinia.android.ultimatefriendtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.sun.net.httpserver.HttpServer;
import com.zenrinia.android.util.CacheManager;
import com.zenrinia.android.util.HTTPThread;
import com.zenrinia.android.util.RemoteImageView;
import com.zenrinia.android.util.UltimateFriendCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

/** The caches the friend lists and pictures rest on. */
public class CacheRulesTest extends AppTestSupport {

	@Test
	public void friendCacheAnswersOnlyWithinItsAge() {
		CacheManager cache = new CacheManager(RuntimeEnvironment.getApplication());
		assertNull(cache.getString("getFriends_x", 3600000));
		cache.writeString("[{\"id\":\"1\"}]", "getFriends_x");
		assertEquals("[{\"id\":\"1\"}]", cache.getString("getFriends_x", 3600000));
		// A max age of 0 always misses, because getString returns null once the elapsed time is >=
		// maxAge, and elapsed is never negative.
		assertNull(cache.getString("getFriends_x", 0));
	}

	@Test
	public void cachedPictureIsShownAndKeyedWithoutThePlainTag() throws Exception {
		String url = "https://graph.facebook.com/100003/picture?type=square";
		File file = new File(UltimateFriendCache.getCacheFileName(url));
		// The name comes from the whole address's bytes, so adding a query parameter gives a
		// different file.
		assertTrue(!file.getPath().equals(UltimateFriendCache.getCacheFileName(url + "&width=70")));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A real PNG is written so that decodeFile succeeds; an undecodable file would be deleted
		// by show and the view left blank.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		RemoteImageView view = new RemoteImageView(RuntimeEnvironment.getApplication());
		// The plain tag belongs to the screens and must come through loadImage untouched.
		view.setTag("100003");
		// Because this file exists, loadImage shows it straight away without starting a download,
		// so the checks below need no waiting.
		view.setLocalURI(file.getPath());
		view.setRemoteURI(url);
		view.loadImage();
		assertTrue(view.getDrawable() instanceof BitmapDrawable);
		assertEquals(url, view.getTag(R.id.image_url));
		assertEquals(true, view.getTag(R.id.image_loaded));
		assertEquals("100003", view.getTag());
	}

	@Test
	public void anErrorPageIsNotKeptAsThePicture() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] page = "Not Found".getBytes();
			exchange.sendResponseHeaders(404, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		try {
			File file = File.createTempFile("picture", ".png");
			// The temp file is used only for a unique path; deleting it means exists() afterwards
			// reflects only what the download left.
			file.delete();
			// The null handler is passed because no view waits for this download.
			HTTPThread download = new HTTPThread("http://127.0.0.1:" + server.getAddress().getPort() + "/100003/picture", file.getPath(), null);
			download.start();
			// The join is bounded at 10 s so a hung download fails the status check instead of
			// stalling the run.
			download.join(10000);
			assertEquals(HTTPThread.STATUS_FINISHED, download.getStatus());
			assertTrue(download.hasError());
			assertFalse(file.exists());
		} finally {
			// The server is stopped in finally so its port is released even when an assertion
			// fails.
			server.stop(0);
		}
	}
}
