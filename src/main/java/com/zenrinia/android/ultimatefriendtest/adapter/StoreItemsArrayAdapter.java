/*
 * Shows a list of Parse objects as store_list_row rows, each displaying the object's itemName
 * string. getView inflates a row once, keeps its TextView in a Holder tag, and reuses it when a
 * row is recycled.
 */
package com.zenrinia.android.ultimatefriendtest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenrinia.android.ultimatefriendtest.R;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class StoreItemsArrayAdapter extends ArrayAdapter<ParseObject>{
	private Context m_context = null;
	private List<ParseObject> m_cats = null;
	private LayoutInflater m_inflater = null;
	
	private class Holder{
		TextView item_name;
	}
	
	public StoreItemsArrayAdapter(Context context, int resource,
			List<ParseObject> objects) {
		super(context, resource, objects);
		m_context = context;
		// The list must be an ArrayList, and it is the same list the superclass holds.
		m_cats = (ArrayList<ParseObject>) objects;
		m_inflater = LayoutInflater.from(m_context);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty instead of failing.
		return m_cats != null ? m_cats.size() : 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder_temp = new Holder();
		
		if (convertView == null) {
			holder_temp = new Holder();
			convertView = m_inflater.inflate(R.layout.store_list_row, parent, false);
			holder_temp.item_name = (TextView) convertView.findViewById(R.id.item_name);
			
			// Later calls that receive this recycled view read the TextView back from the tag
			// instead of searching the layout again.
			convertView.setTag(holder_temp);
		} else
			holder_temp = (Holder) convertView.getTag();
		
		final Holder holder = holder_temp;
	
		//Set name
		holder.item_name.setText(m_cats.get(position).getString("itemName"));
	
		return convertView;
	}
}
