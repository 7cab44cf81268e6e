/*
 * Binds a list of MutualFriend entries to list rows: either a loader row, or a row with a name, a
 * profile picture fetched by Facebook id, and a checkbox. getItemViewType picks the row kind from
 * isloader. getView inflates and caches views per kind, then fills the friend rows. Each checkbox
 * click updates the friend's isChecked flag and the public fren_selected and fren_selected_name
 * sets, calls check_num_of_selected on the owning ActivitySelectMutualFriend2, and logs select or
 * deselect events depending on suggested_fren_for_tracking.
 */
package com.zenrinia.android.ultimatefriendtest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenrinia.android.ultimatefriendtest.ActivitySelectMutualFriend2;
import com.zenrinia.android.ultimatefriendtest.R;
import com.zenrinia.android.ultimatefriendtest.datastructure.MutualFriend;
import com.zenrinia.android.util.RemoteImageView;
import com.zenrinia.android.util.UltimateFriendCache;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class SelectMutualFriendAdapter2 extends ArrayAdapter<MutualFriend> {

	private Context mContext = null;
	public ActivitySelectMutualFriend2 mActivity = null;
	private LayoutInflater mInflater = null;
	
	public ArrayList<MutualFriend> mMutualFriend = null;
	/**
	 * Display names of the selected friends, added and removed alongside fren_selected. Because
	 * this is a set, two selected friends with the same name share one entry, and deselecting
	 * either one drops it.
	 */
	public LinkedHashSet<String> fren_selected_name = null; 
	/**
	 * Ids of the checked friends, in the order they were checked. The click handler checks
	 * membership here so it never adds or removes an id twice.
	 */
	public LinkedHashSet<String> fren_selected = null;
	/**
	 * Ids treated as suggested. Selecting an id outside this set and deselecting an id inside it
	 * are the two cases that get logged. It starts empty here.
	 */
	public LinkedHashSet<String> suggested_fren_for_tracking = null;

	
	private static final int TYPE_LOADER = 0;
    private static final int TYPE_CHOOSE_FRIEND = 1;
    private static final int TYPE_MAX_COUNT = TYPE_CHOOSE_FRIEND + 1;
	
	/**
	 * View references for one row, stored as the row's tag. Loader rows get a holder with no
	 * fields set.
	 */
	public class Holder{
		public TextView cf_name;
		
		public RemoteImageView cf_image;
		public RemoteImageView sf_image;

		
		public CheckBox cf_cb;
		
		public TextView sf_name;
		
		public TextView mf_ok_bar_text;
		public Button mf_ok_btn;
	}

 
	/**
	 * Two row kinds let the list recycle loader rows and friend rows in separate pools, which
	 * keeps the Holder read from the tag matched to the layout.
	 */
	@Override
    public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
    }

	public int getItemViewType(int position) {
            MutualFriend m = mMutualFriend.get(position);
            return mMutualFriend.get(position).isloader ?  0 : TYPE_CHOOSE_FRIEND;
    }
	
	public SelectMutualFriendAdapter2(Context context, int resource,
			List<MutualFriend> objects) {
		super(context, resource, objects);
		mContext = context;
		mActivity = (ActivitySelectMutualFriend2) context;
		// The superclass holds the same list object, so edits through either reference are seen by
		// both. The cast throws if the List passed in is not an ArrayList.
		mMutualFriend = (ArrayList<MutualFriend>) objects;
		mInflater = LayoutInflater.from(mContext);
		fren_selected = new LinkedHashSet<String>();
		fren_selected_name = new LinkedHashSet<String>();
		suggested_fren_for_tracking = new LinkedHashSet<String>();
	}
	
	 public View getView(int position, View convertView, ViewGroup parent) {

         final int type = getItemViewType(position);
         Holder holder;

         if (convertView == null) {
        	 holder = new Holder();
             switch (type) {
                     case TYPE_LOADER:
                             convertView = mInflater.inflate(R.layout.row_loader, null, false);
                             break;
                     case TYPE_CHOOSE_FRIEND:
                             holder = new Holder();
                             convertView = mInflater.inflate(R.layout.mutual_chosefriend_row, parent, false);
                             holder.cf_image = (RemoteImageView) convertView.findViewById(R.id.cf_image);
                     		 holder.cf_name = (TextView) convertView.findViewById(R.id.cf_name);
                     		 holder.cf_cb = ((CheckBox) convertView.findViewById(R.id.cf_cb));	
                     		break;
                 	
             }
             
         convertView.setTag(holder);
         }else
                 holder = ((Holder) convertView.getTag());
         
         switch (type) {
         
              	case TYPE_CHOOSE_FRIEND:
              		final Holder mHolder = holder;
	                 //1.fill data from name
                 	final MutualFriend mMFriend = mMutualFriend.get(position);
                 	mHolder.cf_name.setText(mMFriend.name);
		             
		            //2.get images
		      		String fbid = mMFriend.id;
		      		String profile_img = "https://graph.facebook.com/"+fbid+"/picture?type=square&return_ssl_resources=1";
		      		
		      		// Reloading is skipped only when the view's tags say an image has loaded and
		      		// it came from this exact URL. A recycled view that last showed another friend
		      		// fails the URL check and reloads.
		      		if(mHolder.cf_image.getTag(R.id.image_loaded)==null || mHolder.cf_image.getTag(R.id.image_url)==null 
		      				|| (!mHolder.cf_image.getTag(R.id.image_loaded).equals(true)) || (!mHolder.cf_image.getTag(R.id.image_url).equals(profile_img))){
		      			
		      			if(fbid.equals("")){
		      				mHolder.cf_image.setTag(R.id.image_url, "");
		      				mHolder.cf_image.setTag(R.id.image_loaded, false);
		      				mHolder.cf_image.setImageBitmap(null);
		      			}else{
		                	// The old bitmap is cleared first so a recycled row does not show the
		                	// previous friend's picture while the new one loads.
		                	mHolder.cf_image.setImageBitmap(null);
		        			mHolder.cf_image.setLocalURI(UltimateFriendCache.getCacheFileName(profile_img));
			        		mHolder.cf_image.setRemoteURI(profile_img);
			        		mHolder.cf_image.loadImage();
		      			}
		                
		            }
		          
		            final String id =  mMutualFriend.get(position).id;
		            final String name =  mMutualFriend.get(position).name;
		            // The listener is replaced on every bind, so it captures this position's
		            // friend, id and name rather than those from the row's earlier use.
		            mHolder.cf_cb.setOnClickListener(new View.OnClickListener() {		
              			public void onClick(View arg0) {
              				if(mHolder.cf_cb.isChecked()){
              					mMFriend.isChecked = true;
              					if(!fren_selected.contains(id)){
              						
		             					fren_selected.add(id);
		             					fren_selected_name.add(name);
		             					((ActivitySelectMutualFriend2)mContext).check_num_of_selected();
		        						
		             					if(!suggested_fren_for_tracking.contains(id)){
		             						// flurry and GA goal track
										   EasyTracker.getInstance(mActivity).set("&cd", "/select_customize_friend");
									       FlurryAgent.logEvent("/select_customize_friend");					
								        }
		             					
              					}           					
              				}else{
              					mMFriend.isChecked = false;
              					if(fren_selected.contains(id)){

		             					fren_selected.remove(id);
		             					fren_selected_name.remove(name);
		             					((ActivitySelectMutualFriend2)mContext).check_num_of_selected();
		             					
		             					if(suggested_fren_for_tracking.contains(id)){
		             						// flurry and GA goal track
									       EasyTracker.getInstance(mActivity).set("&cd", "/deselect_suggested_friend");
									       FlurryAgent.logEvent("/deselect_suggested_friend");
		             					}
              					}
              				}
              			}
              		});
            		// The checkbox is restored from the stored flag after the listener is set.
            		// setChecked does not fire an OnClickListener, so this leaves the selection
            		// sets unchanged.
            		mHolder.cf_cb.setChecked(mMFriend.isChecked);
            	break;
         }
         
		return convertView;
	 }
}
