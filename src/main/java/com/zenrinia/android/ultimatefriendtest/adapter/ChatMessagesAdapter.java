/*
 * Draws each chat message as a bubble, picking the right-hand or left-hand row layout by comparing
 * the message's userId with the signed-in Parse user's object id. getItemViewType makes that
 * choice and getViewTypeCount declares two kinds of row. The list therefore only hands back a
 * recycled row of the same side, which lets getView reuse convertView without checking its layout.
 */
package com.zenrinia.android.ultimatefriendtest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.parse.ParseUser;
import com.zenrinia.android.ultimatefriendtest.R;
import com.zenrinia.android.ultimatefriendtest.datastructure.MessageChat;

import java.util.List;

/**
 * Chat bubbles: the user's own messages on the right, the opponent's on the left.
 */
public class ChatMessagesAdapter extends ArrayAdapter<MessageChat> {
	private static final int TYPE_LEFT = 0;
	private static final int TYPE_RIGHT = 1;
	private LayoutInflater mInflater;

	public ChatMessagesAdapter(Context context, int resource, List<MessageChat> objects) {
		super(context, resource, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// This needs a signed-in user, because getCurrentUser() is dereferenced for each row that
		// is drawn.
		return getItem(position).userId.equals(ParseUser.getCurrentUser().getObjectId()) ? TYPE_RIGHT : TYPE_LEFT;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		boolean mine = getItemViewType(position) == TYPE_RIGHT;
		if (convertView == null) {
			convertView = mInflater.inflate(mine ? R.layout.chat_right_bubble_row : R.layout.chat_left_bubble_row, parent, false);
		}
		// The two layouts name their text view differently, so this lookup must make the same side
		// choice as the inflate above.
		TextView bubble = (TextView) convertView.findViewById(mine ? R.id.right_message_bubble : R.id.left_message_bubble);
		bubble.setText(getItem(position).message);
		return convertView;
	}
}
