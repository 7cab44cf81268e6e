/*
 * Binds MutualFriend entries to loader rows, or to rows with a name, a profile picture sized from
 * 70 dp, and a checkbox. getView reuses views per row kind through a Holder tag. It loads the
 * picture only when the view's tags show an unloaded or different URL. It wires each checkbox to
 * keep the friend's isChecked flag and the public fren_selected and fren_selected_name sets in
 * step. Every change to the sets is followed by check_num_of_selected on the owning
 * ActivityTutorialChoseMF, so the context passed in must be that activity.
 */
package com.zenrinia.android.ultimatefriendtest.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenrinia.android.ultimatefriendtest.ActivityTutorialChoseMF;
import com.zenrinia.android.ultimatefriendtest.R;
import com.zenrinia.android.ultimatefriendtest.datastructure.MutualFriend;
import com.zenrinia.android.util.RemoteImageView;
import com.zenrinia.android.util.UIUtils;
import com.zenrinia.android.util.UltimateFriendCache;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class TutorialSelectMutualAdapter extends ArrayAdapter<MutualFriend> {

	private Context mContext = null;
	public Activity mActivity = null;
	private LayoutInflater mInflater = null;
	
	public ArrayList<MutualFriend> mMutualFriend = null;
	/**
	 * Ids of checked friends, in check order. It is paired with fren_selected_name, which as a set
	 * keeps a single entry for friends who share a name.
	 */
	public LinkedHashSet<String> fren_selected = null;
	public LinkedHashSet<String> fren_selected_name = null; 
	
	private static final int TYPE_LOADER = 0;
    private static final int TYPE_CHOOSE_FRIEND = 1;
    private static final int TYPE_MAX_COUNT = TYPE_CHOOSE_FRIEND + 1;
	
	public class Holder{
		public TextView cf_name;
		
		public RemoteImageView cf_image;
		public RemoteImageView sf_image;

		
		public CheckBox cf_cb;
		
		public TextView sf_name;
		
		public TextView mf_ok_bar_text;
		public Button mf_ok_btn;
	}

 
	@Override
    public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
    }

	/**
	 * Entries flagged isloader map to 0, the TYPE_LOADER value. The two kinds match
	 * getViewTypeCount, so each recycled view keeps its own layout and Holder.
	 */
	public int getItemViewType(int position) {
            MutualFriend m = mMutualFriend.get(position);
            return mMutualFriend.get(position).isloader ?  0 : TYPE_CHOOSE_FRIEND;
    }
	
	public TutorialSelectMutualAdapter(Context context, int resource,
			List<MutualFriend> objects) {
		super(context, resource, objects);
		mContext = context;
		mActivity = (Activity) context;
		// The list must be an ArrayList, and it is the same list the superclass holds.
		mMutualFriend = (ArrayList<MutualFriend>) objects;
		mInflater = LayoutInflater.from(mContext);
		fren_selected = new LinkedHashSet<String>();
		fren_selected_name = new LinkedHashSet<String>();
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
		      		
		      		// The picture size in pixels is 70 dp passed through UIUtils.convertDpToPixel
		      		// for this activity and rounded. It is used for both width and height, so the
		      		// requested image is square.
		      		int px = Math.round(UIUtils.convertDpToPixel((float)70, mActivity));
		      		// The size is part of the URL, so the URL comparison below also forces a
		      		// reload when the pixel count differs from the one the view last loaded.
		      		String profile_img = "https://graph.facebook.com/"+fbid+"/picture?width="+px+"&height="+px;
		      		
		      		if(mHolder.cf_image.getTag(R.id.image_loaded)==null || mHolder.cf_image.getTag(R.id.image_url)==null 
		      				|| (!mHolder.cf_image.getTag(R.id.image_loaded).equals(true)) || (!mHolder.cf_image.getTag(R.id.image_url).equals(profile_img))){
		      			
		      			// An empty id makes no request: the tags are reset and the picture is
		      			// cleared, leaving a blank image.
		      			if(fbid.equals("")){
		      				mHolder.cf_image.setTag(R.id.image_url, "");
		      				mHolder.cf_image.setTag(R.id.image_loaded, false);
		      				mHolder.cf_image.setImageBitmap(null);
		      			}else{
		                	// Clearing first keeps a recycled row from showing another friend's
		                	// picture during the load. The cache file name is derived from the
		                	// same URL.
		                	mHolder.cf_image.setImageBitmap(null);
		        			mHolder.cf_image.setLocalURI(UltimateFriendCache.getCacheFileName(profile_img));
			        		mHolder.cf_image.setRemoteURI(profile_img);
			        		mHolder.cf_image.loadImage();
		      			}
		                
		            }
		          
		            final String id =  mMutualFriend.get(position).id;
		            final String name =  mMutualFriend.get(position).name;
		            // The listener is set anew on each bind, so the handler refers to the friend
		            // now shown at this position.
		            mHolder.cf_cb.setOnClickListener(new View.OnClickListener() {		
              			public void onClick(View arg0) {
              				if(mHolder.cf_cb.isChecked()){
              					mMFriend.isChecked = true;
              					// Membership checks keep repeated clicks from adding or removing
              					// an id twice or notifying the activity again.
              					if(!fren_selected.contains(id)){
              						
		             					fren_selected.add(id);
		             					fren_selected_name.add(name);
		             					((ActivityTutorialChoseMF)mContext).check_num_of_selected();
		             					
		        						
              					}           					
              				}else{
              					mMFriend.isChecked = false;
              					if(fren_selected.contains(id)){

		             					fren_selected.remove(id);
		             					fren_selected_name.remove(name);
		             					((ActivityTutorialChoseMF)mContext).check_num_of_selected();
		             				
              					}
              				}
              			}
              		});
            		// setChecked does not fire an OnClickListener, so restoring the stored state
            		// leaves the selection sets untouched.
            		mHolder.cf_cb.setChecked(mMFriend.isChecked);
            	break;
         }
         
		return convertView;
	 }
}
