/*
 * Downloads one URL on a background thread with the HttpClient inside the shared AsyncHttpManager
 * client, optionally writes the body to a local file path, then sends an empty STATUS_FINISHED
 * message to a handler held by soft reference. Status moves from PENDING to RUNNING in start and
 * to FINISHED at the end of run, each change made under the instance lock; callers poll getStatus
 * and then read hasError and getException.
 */
package com.zenrinia.android.util;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class HTTPThread extends Thread {
	public static final int STATUS_PENDING = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_FINISHED = 2;
	
	private String mUrl;
	private String mLocal;
	private boolean mError = false;
	private Exception mException = null;
	private SoftReference<Handler> mHandler;
	private int	mStatus = STATUS_PENDING;
	
	/**
	 * Shares the process-wide client, so a cookie store set through AsyncHttpManager(Context) also
	 * applies to these downloads.
	 */
	static private AsyncHttpClient async_client = AsyncHttpManager.getAsyncClient();
	
	public HTTPThread(String urlPath, String localPath, Handler handler) {
		mUrl = urlPath;
		mLocal = localPath;
		mHandler = new SoftReference<Handler>(handler);
	}
	
	@Override
	public void start() {
		// Only a PENDING thread is launched, so a second start call is ignored rather than
		// throwing IllegalThreadStateException.
		if (getStatus() == STATUS_PENDING) {
			synchronized (this) {
				mStatus = STATUS_RUNNING;
			}
			super.start();
		}
	}
	
	@Override
	public void run() {
		try {
			HttpClient httpClient = this.async_client.getHttpClient();
			HttpResponse resp = httpClient.execute(new HttpGet(mUrl));
			HttpEntity entity = resp.getEntity();
			if (resp.getStatusLine().getStatusCode() != 200) {
				// An error page is not the download: nothing is written.
				throw new IOException(resp.getStatusLine().toString());
			}
			
			// The whole body is buffered in memory before writing; with a null local path the
			// bytes are read and then dropped.
			byte[] respBytes = EntityUtils.toByteArray(entity);
			if(mLocal != null) {
				// write to local storage.
				FileOutputStream fos = new FileOutputStream(mLocal);
				try {
					fos.write(respBytes);
				} finally {
					fos.close();
				}
			}
		} catch (Exception e) {
			// These writes happen before the synchronized status update, so a caller that sees
			// FINISHED through getStatus also sees the error fields.
			mError = true;
			mException = e;
		}
		// Marked finished whether or not the download succeeded; hasError tells which.
		synchronized (this) {
			mStatus = STATUS_FINISHED;
		}
		
		// The soft reference may have been cleared by the garbage collector, in which case no
		// message is sent.
		Handler handler = getHandler();
		if(handler != null){
			/*
			 * Notify the UI thread once the download has finished
			 * */
			handler.sendEmptyMessage(STATUS_FINISHED);
		}
	}
	
	public int getStatus() {
		synchronized (this) {
			return mStatus;
		}
	}
	
	public boolean hasError() {
		return mError;
	}

	public Exception getException() {
		return mException;
	}
	
	public void setHandler(Handler handler){
		mHandler = new SoftReference<Handler>(handler);
	}
	
	public Handler getHandler(){
		return mHandler != null ? mHandler.get() : null;
	}
	
	@Override
	public long getId(){
		// Uses the URL's hash widened to long, so two threads for the same URL report the same id.
		return mUrl.hashCode();
	}
}
