/*
 * Single-method callback that receives a RemoteImageView through onImageLoaded.
 */
package com.zenrinia.android.util;

public interface IImageLoaded {
	public void onImageLoaded(RemoteImageView img);
}
