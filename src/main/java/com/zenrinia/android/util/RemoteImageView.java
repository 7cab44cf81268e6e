package com.zenrinia.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenrinia.android.ultimatefriendtest.R;

import java.io.File;

/**
 * An ImageView that shows a picture from a URL, downloaded once by HTTPThread into a cache file,
 * with a blank picture in its place until then.
 * After a picture is shown it keys the tags image_url and image_loaded; the plain tag is left to
 * the screens.
 */
public class RemoteImageView extends ImageView {
	private String mLocal;
	private String mRemote;
	/** Kept here because HTTPThread holds its handler only through a soft reference. */
	private Handler mHandler;

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLocalURI(String local) {
		mLocal = local;
	}

	public void setRemoteURI(String remote) {
		mRemote = remote;
		// Until show succeeds, adapters see this view as not loaded and will call loadImage again.
		setTag(R.id.image_loaded, false);
	}

	public void loadImage() {
		// The blank picture shows first, in case of a cache hit too, so a recycled view never
		// keeps its old image.
		setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
		final String remote = mRemote;
		// Without setLocalURI, the file name is derived from the URL as the cache does.
		final String local = mLocal != null ? mLocal : UltimateFriendCache.getCacheFileName(remote);
		// A cached file is shown right away, with no network.
		if (new File(local).exists()) {
			show(remote, local);
			return;
		}
		// This creates the cache folder so the download has somewhere to write.
		new File(local).getParentFile().mkdirs();
		// A Handler made this way belongs to the calling thread's looper, so loadImage must run on
		// a thread with a looper. handleMessage then runs on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A download for a URL this view no longer shows is dropped.
				if (remote.equals(mRemote)) show(remote, local);
			}
		};
		new HTTPThread(remote, local, mHandler).start();
	}

	private void show(String remote, String local) {
		Bitmap bitmap = BitmapFactory.decodeFile(local);
		if (bitmap == null) {
			// Not a picture (a failed download or an error page): forget it so it is fetched again.
			new File(local).delete();
			return;
		}
		setImageBitmap(bitmap);
		// The tags are keyed by ids, so a tag set with plain setTag stays as the screen left it.
		setTag(R.id.image_url, remote);
		setTag(R.id.image_loaded, true);
	}
}
