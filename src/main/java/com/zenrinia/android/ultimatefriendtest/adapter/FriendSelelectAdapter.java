/*
 * Fills the friend-picker rows, showing each friend's name and a square profile picture. The
 * picture's address is built from the friend's id and loaded through RemoteImageView into the
 * shared picture cache. A Holder stored in the row's plain tag lets recycled rows skip
 * findViewById. The picker sets the public type field. For player rows the click packs name, fbId
 * and objectId into a "selectedFriend" bundle and starts the mutual-friend screen for a result.
 */
package com.zenrinia.android.ultimatefriendtest.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenrinia.android.ultimatefriendtest.ActivitySelectMutualFriend2;
import com.zenrinia.android.ultimatefriendtest.R;
import com.zenrinia.android.ultimatefriendtest.datastructure.FriendParcel;
import com.zenrinia.android.util.RemoteImageView;
import com.zenrinia.android.util.UltimateFriendCache;

import java.util.List;

/**
 * Friend rows of the picker's tabs. A row of a friend who plays (type TYPE_PLAYER) opens the
 * mutual-friend screen for that friend; invite rows are listed only.
 */
public class FriendSelelectAdapter extends ArrayAdapter<FriendParcel> {
	private static final int TYPE_PLAYER = 1;
	/**
	 * With the default of 0, rows get no click listener.
	 */
	public int type = 0;
	private Activity mActivity;
	private LayoutInflater mInflater;

	public class Holder {
		public RemoteImageView image;
		public TextView name;
	}

	public FriendSelelectAdapter(Context context, int resource, List<FriendParcel> objects) {
		super(context, resource, objects);
		// The context must be an Activity, because this cast fails for any other Context and the
		// click handler needs it to start a screen for a result.
		mActivity = (Activity) context;
		mInflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.friend_picker_row, parent, false);
			holder = new Holder();
			holder.image = (RemoteImageView) convertView.findViewById(R.id.com_facebook_picker_image);
			holder.name = (TextView) convertView.findViewById(R.id.com_facebook_picker_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final FriendParcel friend = getItem(position);
		holder.name.setText(friend.name);

		String profile_img = "https://graph.facebook.com/" + friend.id + "/picture?type=square&return_ssl_resources=1";
		// A reload happens only when the view has not finished a load or last showed another
		// address. For example, a row recycled from friend A to friend B still carries A's address
		// in image_url, so it is cleared and loaded again. A row redrawn for the same friend keeps
		// its picture.
		if (!Boolean.TRUE.equals(holder.image.getTag(R.id.image_loaded)) || !profile_img.equals(holder.image.getTag(R.id.image_url))) {
			// This drops the previous friend's bitmap so it is not shown under the new name while
			// loading.
			holder.image.setImageBitmap(null);
			// The cache file name comes from the full address, so each friend id maps to its own
			// file.
			holder.image.setLocalURI(UltimateFriendCache.getCacheFileName(profile_img));
			holder.image.setRemoteURI(profile_img);
			holder.image.loadImage();
		}

		if (type == TYPE_PLAYER) {
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle selectedFriend = new Bundle();
					selectedFriend.putString("name", friend.name);
					selectedFriend.putString("fbId", friend.id);
					selectedFriend.putString("objectId", friend.objectId);
					Intent intent = new Intent(mActivity, ActivitySelectMutualFriend2.class);
					intent.putExtra("selectedFriend", selectedFriend);
					// Request code 4 is what the picker's onActivityResult sees when the
					// mutual-friend screen finishes.
					mActivity.startActivityForResult(intent, 4);
					mActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				}
			});
		}
		return convertView;
	}
}
