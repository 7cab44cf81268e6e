/*
 * Adapts an array of Gson JsonArray items using ArrayAdapter's default row binding, adding nothing
 * to it.
 */
package com.zenrinia.android.ultimatefriendtest.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.google.gson.JsonArray;

public class SelectMutualFriendAdapter extends ArrayAdapter<JsonArray> {

	public SelectMutualFriendAdapter(Context context, int textViewResourceId, JsonArray[] data) {
		super(context, textViewResourceId, data);
	}
}
