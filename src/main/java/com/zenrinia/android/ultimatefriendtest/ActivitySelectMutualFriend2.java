/*
 * Loads the friends shared by the signed-in user and a chosen challenger and lets the user pick
 * four of them for a game. onCreate reads the challenger from the "selectedFriend" bundle, builds
 * a list header with both profile pictures, shows a loader row and calls the Parse cloud function
 * "mutualFriends". Its callback checks up to four random friends, moves them to the top of the
 * list and refreshes the confirm buttons through check_num_of_selected. The selection is held in
 * the adapter's fren_selected and fren_selected_name collections, which get_selected_value copies
 * into the bundle sent to ActivityGameConfirmation. A scroll listener switches between a confirm
 * bar inside the header and one pinned to the screen, while Flurry ads and analytics follow the
 * start, resume and stop callbacks.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinia.android.ultimatefriendtest.adapter.SelectMutualFriendAdapter2;
import com.zenrinia.android.ultimatefriendtest.datastructure.MutualFriend;
import com.zenrinia.android.util.RemoteImageView;
import com.zenrinia.android.util.UIUtils;
import com.zenrinia.android.util.UltimateFriendCache;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

public class ActivitySelectMutualFriend2 extends Activity implements FlurryAdListener{
		
	/**
	 * Kept so the anonymous listeners and the cloud callback can reach the activity, since inside
	 * them "this" is the listener object.
	 */
	private Activity mActivity;
	private ListView listview;
	private FrameLayout flurry_footer;
	private ImageView btn_store,btn_back ;
	private TextView user_coin;
	private LayoutInflater m_inflater;
	private SelectMutualFriendAdapter2 mAdapter;
	private ArrayList<MutualFriend> mMutualFriend;
	/**
	 * The c_ fields come only from the "selectedFriend" intent bundle; without that bundle they
	 * stay null, and that null goes into the challenger picture URL and the cloud-function user
	 * list.
	 */
	private String user_fb_id,user_image,challenger_image,c_name,c_object_id,c_fb_id,c_first_name,c_last_name,c_username;
	private ArrayList<String> tempSelectedFriend;
	
	private ProgressBar sf_loader;
	
	/**
	 * tcf_wrapper, tcf_title, tcf_ok_btn and illusion sit in the activity layout and stay pinned,
	 * while cf_wrapper, cf_title and cf_ok_btn live inside the scrolling list header; both sets
	 * always show the same state.
	 */
	private View tcf_wrapper,cf_wrapper,illusion;
	private TextView tcf_title,cf_title;
	private RemoteImageView user_img,challenger_img;
	private TextView user_name,challenger_name;;
	private Button tcf_ok_btn,cf_ok_btn;
	private View header_view = null;
	
	/**
	 * False until the first onResume, so the resume that directly follows onCreate and onStart
	 * does not fetch an ad a second time.
	 */
	private Boolean runResumeAd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_mutual_friend);
		
		if (getIntent().getBundleExtra("selectedFriend")!= null){
			Bundle selectedFriend = getIntent().getBundleExtra("selectedFriend");
			
			c_name = selectedFriend.getString("name");
			c_fb_id = selectedFriend.getString("fbId");
			c_object_id = selectedFriend.getString("objectId");
		}
		
		mActivity = this;
		// Inflated without a parent so it can be attached to the ListView as a header row below.
		m_inflater = LayoutInflater.from(getApplicationContext());
		listview = (ListView) findViewById(R.id.mutual_friend_listview);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		header_view = m_inflater.inflate(R.layout.select_mutual_friend_header2, null, false);

		
		user_img = (RemoteImageView) header_view.findViewById(R.id.user_img);
		user_name = (TextView) header_view.findViewById(R.id.user_name);
		challenger_img = (RemoteImageView) header_view.findViewById(R.id.challenger_image);
		challenger_name = (TextView) header_view.findViewById(R.id.challenger_name);
		cf_title = (TextView) header_view.findViewById(R.id.cf_title);
		cf_ok_btn = (Button) header_view.findViewById(R.id.cf_ok_btn);
		sf_loader = (ProgressBar) header_view.findViewById(R.id.sf_loader);
		btn_store = (ImageView) findViewById(R.id.btn_store);
		user_coin = (TextView) findViewById(R.id.user_coin);
		flurry_footer = (FrameLayout) findViewById(R.id.flurry_footer_frame);
		tcf_wrapper = (View) findViewById(R.id.tcf_wrapper);
		cf_wrapper = (View) header_view.findViewById(R.id.cf_wrapper);
		illusion = (View) findViewById(R.id.illusion);
		tcf_title = (TextView) findViewById(R.id.tcf_title);
		tcf_ok_btn = (Button) findViewById(R.id.tcf_ok_btn);
		
		user_fb_id = ParseUser.getCurrentUser().getString("fbId");
		// Picture URLs ask for a square of 115 dp converted to pixels, for example 230 by 230 on a
		// screen where one dp equals two pixels.
		user_image = "http://graph.facebook.com/"+user_fb_id+"/picture?width="+Math.round(UIUtils.convertDpToPixel(115,ActivitySelectMutualFriend2.this))+"&height="+Math.round(UIUtils.convertDpToPixel(115,ActivitySelectMutualFriend2.this));
		challenger_image = "http://graph.facebook.com/"+c_fb_id+"/picture?width="+Math.round(UIUtils.convertDpToPixel(115,ActivitySelectMutualFriend2.this))+"&height="+Math.round(UIUtils.convertDpToPixel(115,ActivitySelectMutualFriend2.this));
		
		//set remote picture
		user_img.setImageBitmap(null);
		// The cache file name is derived from the same URL, so the view can use a stored copy
		// before or instead of the download.
		user_img.setLocalURI(UltimateFriendCache.getCacheFileName(user_image));
		user_img.setRemoteURI(user_image);
		user_img.loadImage();
		user_name.setText(UIUtils.name_truncate(ParseUser.getCurrentUser().getString("name")));
		challenger_img.setImageBitmap(null);
		challenger_img.setLocalURI(UltimateFriendCache.getCacheFileName(challenger_image));
		challenger_img.setRemoteURI(challenger_image);
		challenger_img.loadImage();
		challenger_name.setText(UIUtils.name_truncate(c_name));
		
		// The header has to be added before setAdapter, because older Android versions reject
		// addHeaderView once an adapter is set.
		listview.addHeaderView(header_view);
		mMutualFriend = new ArrayList<MutualFriend>();
		
		// A single placeholder row flagged isloader fills the list until the cloud result replaces
		// the contents of mMutualFriend.
		MutualFriend loader = new MutualFriend();
		loader.isloader = true;
		mMutualFriend.add(loader);

		mAdapter = new SelectMutualFriendAdapter2(this,R.id.mutual_friend_listview,mMutualFriend);
		listview.setAdapter(mAdapter);
		
		// Consuming clicks here stops taps on the header from acting like taps on a list row.
		header_view.setOnClickListener(new View.OnClickListener() {        
			@Override
			public void onClick(View v) {
	               return;
			}
		});
		
		btn_store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyTracker.getInstance(mActivity).set("&cd", "/SelectMutualFriend/coin_store_loaded");
				FlurryAgent.logEvent("/SelectMutualFriend/coin_store_loaded");
				
				Intent i = new Intent(mActivity,ActivityStore2.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_from_btm, R.anim.slide_out_to_btm);
			}				
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// The header button and the pinned button run the same code, so a change to one handler
		// must be repeated in the other.
		cf_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Counts as the suggested choice only if every pre-checked id is still selected;
				// unchecking one suggestion and picking another friend logs the customized event
				// instead.
				if(mAdapter.fren_selected.containsAll(mAdapter.suggested_fren_for_tracking)) {
					EasyTracker.getInstance(mActivity).set("&cd", "/select_suggested_friend");
					FlurryAgent.logEvent("/use_suggested_mfriend");
				} else {
					EasyTracker.getInstance(mActivity).set("&cd", "/select_customize_friend");
					FlurryAgent.logEvent("/use_customize_mfriend");
				}
				
				Intent intent = new Intent(mActivity,ActivityGameConfirmation.class);
				intent.putExtra("usergameinfo", get_selected_value());
				// Request code 4 is what onActivityResult checks to pass a result of 41 back up
				// the stack.
				startActivityForResult(intent,4);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
			}
		});
		
		tcf_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(mAdapter.fren_selected.containsAll(mAdapter.suggested_fren_for_tracking)) {
					EasyTracker.getInstance(mActivity).set("&cd", "/select_suggested_friend");
					FlurryAgent.logEvent("/use_suggested_mfriend");
				} else {
					EasyTracker.getInstance(mActivity).set("&cd", "/select_customize_friend");
					FlurryAgent.logEvent("/use_customize_mfriend");
				}
				
				Intent intent = new Intent(mActivity,ActivityGameConfirmation.class);
				intent.putExtra("usergameinfo", get_selected_value());
				startActivityForResult(intent,4);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
			}
		});
		
		// Both confirm buttons start disabled; check_num_of_selected enables them once exactly
		// four friends are selected.
		tcf_ok_btn.setClickable(false);
		tcf_ok_btn.setFocusable(false);
		cf_ok_btn.setClickable(false);
		cf_ok_btn.setFocusable(false);

		get_mutual_friend();
        
        // Users whose Parse record has isAdFree set never get this activity registered as the ad
        // listener.
        if (!ParseUser.getCurrentUser().getBoolean("isAdFree")){
	        FlurryAds.setAdListener(this);
        }
	
	}
	
	/**
	 * Copies the adapter's selected ids and names into lists, keeping their iteration order, and
	 * adds the user's and challenger's id, name and picture URL for the confirmation screen.
	 */
	public Bundle get_selected_value (){
		Bundle returnBundle = new Bundle();
		
		ArrayList<String> selected_fbId = new ArrayList<String>(mAdapter.fren_selected);
		ArrayList<String> selected_fbName = new ArrayList<String>(mAdapter.fren_selected_name);

		returnBundle.putStringArrayList("selectedfriendName", selected_fbName);
		returnBundle.putStringArrayList("selectedfriend", selected_fbId);
		returnBundle.putString("userId", ParseUser.getCurrentUser().getObjectId());
		returnBundle.putString("userName", ParseUser.getCurrentUser().getString("name"));
		returnBundle.putString("userImg", this.user_image);
		returnBundle.putString("challengerId", this.c_object_id);
		returnBundle.putString("challengerName", this.c_name);
		returnBundle.putString("challengerImg", this.challenger_image);
		
		return returnBundle;
	}
	
	private void get_mutual_friend() {
        HashMap<String, List<String>> params = new HashMap<String, List<String>>();
        // The function receives the object ids of the signed-in user and the challenger, in that
        // order.
        params.put("userIds", Arrays.asList(ParseUser.getCurrentUser().getObjectId(),c_object_id));
        
        ParseCloud.callFunctionInBackground("mutualFriends", params, new FunctionCallback<List<Object>>() {
            @Override
            public void done(List<Object> result, ParseException e) {
            	// The raw result is wrapped in a JSONArray and turned back into JSON text so Gson
            	// can map every element to a MutualFriend.
            	JSONArray object = new JSONArray(result);

                if (e == null) {
                	
                    Gson gson = new Gson();
                    Type mutualfriendtype = new TypeToken<ArrayList<MutualFriend>>(){}.getType();
                    ArrayList<MutualFriend> tMutualFriend = gson.fromJson(object.toString(), mutualfriendtype);
                    ArrayList<MutualFriend> tMutualFriend2 = new ArrayList<MutualFriend>();
                    
                	if (tMutualFriend != null && tMutualFriend.size()>0){
                    
	                    Random rng = new Random();
	                    // Suggests at most four friends, for example 4 out of 10 mutual friends,
	                    // but all 2 when only 2 exist.
	                    int number_of_Rmf_need = (tMutualFriend.size()>3)? 4 : tMutualFriend.size();
	                    
	                    // pre-select random mutual friends as suggestions
	                    while(mAdapter.fren_selected.size() < number_of_Rmf_need){
	                    	int next = rng.nextInt(tMutualFriend.size());
	                    	mAdapter.fren_selected.add(tMutualFriend.get(next).id);
	                        mAdapter.fren_selected_name.add(tMutualFriend.get(next).name);
	                        mAdapter.suggested_fren_for_tracking.add(tMutualFriend.get(next).id);
	                        tMutualFriend.get(next).isChecked = true;
	                        tMutualFriend2.add(tMutualFriend.get(next));
	                        // Removing the picked entry stops the same friend being chosen twice,
	                        // and because each pass adds one id to fren_selected the loop ends
	                        // once the target count is reached.
	                        tMutualFriend.remove(next);
	                    }
	   
	                    // Puts the suggestions first, so with friends A to F and picks C and E the
	                    // list becomes C, E, A, B, D, F.
	                    tMutualFriend.addAll(0, tMutualFriend2);
	               
	                    // mMutualFriend is the list handed to the adapter, so clearing it removes
	                    // the loader row and notifyDataSetChanged redraws from the new contents.
	                    mMutualFriend.clear();
	                    mMutualFriend.addAll(tMutualFriend);
	                    
	                    mAdapter.notifyDataSetChanged();
	                    
	                    check_num_of_selected();
	                    
	                	sf_loader.setVisibility(View.GONE);
		                final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tcf_wrapper.getLayoutParams();
	                    
		                // The scroll listener is attached only if the list already has a laid-out
		                // first child; otherwise no bar switching takes place.
		                if (listview.getChildAt(0) != null)
		                {
		                    listview.setOnScrollListener(new AbsListView.OnScrollListener() {
		                        @Override
		                        public void onScrollStateChanged(AbsListView view, int scrollState) {
		                        }
		                        @Override
		                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		                        	
		                            // show the header's confirm bar while it is still on screen, otherwise the pinned one
		                            boolean enableSpinner = -listview.getChildAt(0).getTop() < (header_view.getHeight()-lp.topMargin-tcf_wrapper.getHeight()) && firstVisibleItem==0 ;
		                            
		                            if (enableSpinner) {
		                            	cf_wrapper.setVisibility(View.VISIBLE);
		                       		 	tcf_wrapper.setVisibility(View.INVISIBLE);
		                       		 	illusion.setVisibility(View.INVISIBLE);
		                            } else {
		                            	tcf_wrapper.setVisibility(View.VISIBLE);
		                            	cf_wrapper.setVisibility(View.INVISIBLE);
		                            	illusion.setVisibility(View.VISIBLE);
		                            }
		                        }
		                    });
		                }

                	} else {
                		// With no mutual friends the loader row is removed and the list stays
                		// empty, so four can never be selected and the confirm buttons stay
                		// disabled.
                		sf_loader.setVisibility(View.GONE);
	                    mMutualFriend.clear();
	                    mAdapter.notifyDataSetChanged();
                	}
                    
                } else {
                	// On a cloud error the exception text is shown briefly and the list is emptied
                	// the same way as for an empty result.
                	Toast.makeText(mActivity, e.toString(), Toast.LENGTH_SHORT).show();
                	sf_loader.setVisibility(View.GONE);
                    mMutualFriend.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
	/**
	 * Enables both confirm buttons in green only at exactly four selections; any other count, such
	 * as 3 when only three mutual friends exist, leaves them gray and shows the count, as in
	 * "Choose Friends (3/4)".
	 */
	public void check_num_of_selected (){
		if (mAdapter.fren_selected.size() == 4){
			tcf_ok_btn.setClickable(true);
			tcf_ok_btn.setFocusable(true);
			tcf_ok_btn.setBackgroundColor(Color.parseColor("#7cc242"));
			cf_ok_btn.setClickable(true);
			cf_ok_btn.setFocusable(true);
			cf_ok_btn.setBackgroundColor(Color.parseColor("#7cc242"));
		} else {
			tcf_ok_btn.setClickable(false);
			tcf_ok_btn.setFocusable(false);
			tcf_ok_btn.setBackgroundColor(Color.parseColor("#aaaaaa"));
			cf_ok_btn.setClickable(false);
			cf_ok_btn.setFocusable(false);
			cf_ok_btn.setBackgroundColor(Color.parseColor("#aaaaaa"));
		}
		cf_title.setText("Choose Friends ("+mAdapter.fren_selected.size()+"/4)");
		tcf_title.setText("Choose Friends ("+mAdapter.fren_selected.size()+"/4)");
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);

	  if (requestCode == 4) {
	     // A result of 41 from the confirmation screen is passed on to this activity's caller, and
	     // this screen then closes with the slide-back animation.
	     if (resultCode == 41) {
	        setResult(41);
	        this.finish();
	        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
	     }
	  }
	}
	
	@Override
	public void onBackPressed (){
		super.onBackPressed();
		overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
	}
	
	@Override
    protected void onResume() {
		
		super.onResume();
		// The coin label is refreshed on every resume so a balance changed in the store screen
		// shows up on return.
		if (ParseUser.getCurrentUser().getNumber("sumCoins") != null){
			user_coin.setText(ParseUser.getCurrentUser().getNumber("sumCoins").toString());
		}
		// Later resumes, such as returning from the store, fetch and display the footer banner
		// again for users without isAdFree.
		if (runResumeAd){
			if (!ParseUser.getCurrentUser().getBoolean("isAdFree")){
				FlurryAds.setAdListener(this);
				FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
				FlurryAds.fetchAd(this, "ultimate_android", flurry_footer, FlurryAdSize.BANNER_BOTTOM);
				FlurryAds.displayAd(this, "ultimate_android", flurry_footer);
			}
		} else {
			runResumeAd = true;
		}

	}

	@Override
	public void onStart()
	{
		super.onStart();
	  
	    // Every start opens a Flurry session and asks for a bottom banner in the footer frame,
	    // which spaceDidReceiveAd then displays.
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	    FlurryAds.fetchAd(this, "ultimate_android", flurry_footer, FlurryAdSize.BANNER_BOTTOM);
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  FlurryAgent.onEndSession(this);
	  // Stop the analytics tracking
	  EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onAdClicked(String adSpaceName) {
		
	}

	@Override
	public void onAdClosed(String adSpaceName) {
		
	}

	@Override
	public void onAdOpened(String adSpaceName) {
		
	}

	@Override
	public void onApplicationExit(String adSpaceName) {
		
	}

	@Override
	public void onRenderFailed(String adSpaceName) {
		
	}

	@Override
	public void onVideoCompleted(String adSpaceName) {
		
	}

	@Override
	public boolean shouldDisplayAd(String adSpaceName, FlurryAdType adType) {
		// Lets every ad that the explicit displayAd calls ask for be shown.
		return true;
	}

	@Override
	public void spaceDidFailToReceiveAd(String adSpaceName) {
		
	}

	@Override
	public void spaceDidReceiveAd(String adSpaceName) {
	    // Displays the banner in the footer frame as soon as a fetched ad arrives, which finishes
	    // the fetch begun in onStart or onResume.
	    FlurryAds.displayAd(this, "ultimate_android", flurry_footer);		
	}

}
