/*
 * Reads the mutual friend id list, the user id and the challenger id from the fragment arguments
 * in onCreate, then inflates the game introduction layout in onCreateView and looks up its coin,
 * name and image views and its OK button. create_game packs the three stored argument values into
 * a parameter map keyed fbUserIds, userId and challengerId, so it depends on onCreate having run
 * first.
 */
package com.zenrinia.android.ultimatefriendtest.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenrinia.android.ultimatefriendtest.R;
import com.zenrinia.android.util.RemoteImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentGameIntro extends Fragment {

	private ViewGroup mRootView;
	private ArrayList<String> mMutualFriendIds;
	
	private String userId;
	private String challenger_Id;
	private Button btn_ok;
	private TextView user_coin;
	private RemoteImageView user_img;
	private TextView user_name;
	private RemoteImageView challenger_image;
	private RemoteImageView challenger_name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an arguments bundle all three fields stay null, and create_game would then put
		// null values into its map.
		if (getArguments() != null) {
			Bundle bundle = getArguments();
			mMutualFriendIds = bundle.getStringArrayList("mMutualFriendIds");
			userId = bundle.getString("userId");
			// The challenger id is read under the key "challenger_d", so whoever builds the
			// arguments bundle must use that exact key.
			challenger_Id = bundle.getString("challenger_d");
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is given and attachToRoot is false, so the view is returned unattached and the
        // fragment manager places it in the container.
        mRootView =  (ViewGroup) inflater.inflate(
                R.layout.game_introduction, null, false);
        
        // These lookups search mRootView, so they must come after inflation; each cast throws
        // ClassCastException if the layout holds a different view type under that id.
        user_coin = (TextView) mRootView.findViewById(R.id.user_coin);
        user_img = (RemoteImageView) mRootView.findViewById(R.id.user_img);
        user_name = (TextView) mRootView.findViewById(R.id.user_name);
        challenger_image = (RemoteImageView) mRootView.findViewById(R.id.challenger_image);
        challenger_name = (RemoteImageView) mRootView.findViewById(R.id.challenger_name);
        btn_ok = (Button) mRootView.findViewById(R.id.btn_ok);
        
        btn_ok.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

			}
		});
        
        return mRootView;
	}
	
	public void create_game() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fbUserIds", mMutualFriendIds);
		params.put("userId", userId);
		params.put("challengerId", challenger_Id);
		
	}
}
