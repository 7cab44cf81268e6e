/*
 * Shows the same two-tab friend picker, but builds its lists itself rather than taking them from
 * the intent. onCreate shows a progress dialog and calls save_user_fb_friend. That method reads a
 * JSON friend array from CacheManager, or from the "getFriends" cloud function, which then writes
 * it to the cache. addtoFriendlist turns each entry into a FriendParcel and collects its id.
 * classify_friend_list then queries users whose "fbId" is among those ids: matched friends go to
 * the player list and the rest to the invite list. Tabs, adapters and tab styling are created only
 * inside that query's callback, so the TabHost stays empty while loading. Ads, analytics and coin
 * refresh behave as in ActivitySelectFriend.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinia.android.ultimatefriendtest.adapter.FriendSelelectAdapter;
import com.zenrinia.android.ultimatefriendtest.datastructure.Friend;
import com.zenrinia.android.ultimatefriendtest.datastructure.FriendParcel;
import com.zenrinia.android.util.CacheManager;
import com.zenrinia.android.util.UIUtils;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySelectFriend2 extends Activity implements FlurryAdListener  {
	private ListView fbInvite_list;
	private ListView fbPlayer_list;
	private TextView user_coin;
	private ImageView btn_store;
	private ImageView btn_close;
	private FriendSelelectAdapter inviteAdapter;
	private FriendSelelectAdapter playerAdapter;
	private Activity mActivity;
	private FrameLayout flurry_footer;
	public UltimateFriendTestApplication mApplication = (UltimateFriendTestApplication) getApplication();
	/**
	 * False until the first onResume, which only sets it; ads are re-fetched on resume only after
	 * onStart's own fetch has happened once.
	 */
	private Boolean runResumeAd = false;
	private List<Friend> friendlist;
	public static final int TYPE_INVITE = 0 ;
	public static final int TYPE_PLAYER = 1 ;
	private TabHost mTabHost;
	private ArrayList<FriendParcel> tPlayer_friend_list;
	private ArrayList<FriendParcel> tInvite_friend_list;
	/**
	 * Shown when loading starts; dismissed when the cloud call fails, when the user query fails,
	 * or after classification.
	 */
	private Dialog progressDialog;
	private CacheManager cache_manager;
	/**
	 * Holds one id for each entry appended to mFriend, in the same order; classify_friend_list
	 * uses it as the whereContainedIn filter on "fbId".
	 */
	private List<String> mFriendId;
	/**
	 * Accumulates every parsed FriendParcel; classify_friend_list works on a copy, so removals
	 * there leave this list intact.
	 */
	private ArrayList<FriendParcel> mFriend;
	
	static final String TAG = "ads";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_friend);
		mActivity = this;
		// Created empty because the query callback appends into them; the adapters are later built
		// on these same list objects.
		tPlayer_friend_list = new ArrayList<FriendParcel>();
		tInvite_friend_list = new ArrayList<FriendParcel>();
		mFriendId =  new ArrayList<String>();
		mFriend =  new ArrayList<FriendParcel>();
		friendlist = new ArrayList<Friend>();
		fbInvite_list = (ListView) findViewById(R.id.com_facebook_picker_list_view);
		fbPlayer_list = (ListView) findViewById(R.id.com_facebook_picker_list_view2);
		user_coin = (TextView) findViewById(R.id.user_coin);
		btn_store = (ImageView) findViewById(R.id.btn_store);
		flurry_footer = (FrameLayout) findViewById(R.id.flurry_footer_frame);
		btn_close = (ImageView) findViewById(R.id.btn_close);
		mTabHost = (TabHost)this.findViewById(R.id.tabhost);
		// setup() is needed before addTab; here the tabs are added much later, in the
		// classification callback.
		mTabHost.setup();
		
		// Starts the asynchronous load; the progress dialog stays up and no tabs exist until
		// classify_friend_list's callback finishes.
		save_user_fb_friend(ParseUser.getCurrentUser().getObjectId());
		
		btn_store.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent storeIntent = new Intent(mActivity, ActivityStore2.class);
				ActivitySelectFriend2.this.startActivity(storeIntent);
				ActivitySelectFriend2.this.overridePendingTransition(R.anim.slide_in_from_btm , R.anim.slide_out_to_btm);
			}
		});
		
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		if(!ParseUser.getCurrentUser().getBoolean("isAdFree")){
			FlurryAds.setAdListener(this);		
		}

		EasyTracker.getInstance(this).set("&cd", "/game_loaded");
		FlurryAgent.logEvent("/game_loaded");
	}

	private View buildIndicator(String title) {
	    View tabIndicator = LayoutInflater.from(getApplicationContext()).inflate(R.layout.indicator_view, mTabHost.getTabWidget(), false);
	    TextView tab_title = (TextView)tabIndicator.findViewById(R.id.tab_text);
	    tab_title.setText(title);
	    return tabIndicator;
	}
	
	/**
	 * Called only after classification, so the adapter is built over the filled invite list; it
	 * becomes tab 0 because it is added first.
	 */
	private void init_Invite_friend(){
		mTabHost.addTab(mTabHost.newTabSpec("Invite").setIndicator("Invite").setContent(R.id.tab1));
		inviteAdapter = new FriendSelelectAdapter(mActivity,R.id.com_facebook_picker_list_view,tInvite_friend_list);
		fbInvite_list.setAdapter(inviteAdapter);
	}
	
	/**
	 * Added second, so it becomes tab 1, the tab selected after loading.
	 */
	private void init_player_friend(){
		mTabHost.addTab(mTabHost.newTabSpec("Start a game").setIndicator("Start a game").setContent(R.id.tab2));
		playerAdapter = new FriendSelelectAdapter(mActivity,R.id.com_facebook_picker_list_view2,tPlayer_friend_list);
		playerAdapter.type = TYPE_PLAYER;
		fbPlayer_list.setAdapter(playerAdapter);
	}
	
	/**
	 * Resets every tab to #ffba00 and then highlights the current one in #FA8100, so only one tab
	 * is marked at a time.
	 */
	public static void setTabColor(TabHost tabhost) {
	    for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
	        tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#ffba00")); 
	    }
	    tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor("#FA8100")); 
	}
	
	public void offActivity(int result,Intent mIntent){
		setResult(result,mIntent);
		finish();
		overridePendingTransition(R.anim.slide_zero, R.anim.slide_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 with result 41 finishes this screen with the left-slide animation; other
		// results are ignored.
		if(requestCode == 4){
			if(resultCode == 41){
				finish();
				overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_zero, R.anim.slide_out);
	}
	@Override
	protected void onResume() {
		super.onResume();
		

		// Guarded so an unset "sumCoins" leaves the coin text as it was instead of failing on
		// toString.
		if(ParseUser.getCurrentUser().getNumber("sumCoins") != null)
			user_coin.setText(ParseUser.getCurrentUser().getNumber("sumCoins").toString());
		if (runResumeAd) {
			if(!ParseUser.getCurrentUser().getBoolean("isAdFree")){
					FlurryAds.setAdListener(this);
				    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
				    FlurryAds.fetchAd(this, "ultimate_android", flurry_footer, FlurryAdSize.BANNER_BOTTOM);	     
				    FlurryAds.displayAd(this, "ultimate_android", flurry_footer);
					
			    }
		}else {
			runResumeAd = true;
		}
	}

	@Override
	public void onStart(){
		super.onStart();
		// Starts the Flurry session and banner fetch; onStop ends the session and stops
		// EasyTracker tracking.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAds.fetchAd(this, "ultimate_android", flurry_footer, FlurryAdSize.BANNER_BOTTOM);
		EasyTracker.getInstance(this).activityStart(this);
	 }
	 
	@Override
	 public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	 }
	 /**
	  * Always shows into the "ultimate_android" space, ignoring the spaceName argument.
	  */
	 @Override
	 public void spaceDidReceiveAd(String spaceName) {
		 // Called when the ad is fetched and ready to show
		 FlurryAds.displayAd(this, "ultimate_android", flurry_footer);
	}
		
	@Override
	public void spaceDidFailToReceiveAd(String spaceName) {
	 // Called when an ad fails to fetch
	}
	
	@Override
	public void onAdClicked(String spaceName) {
	// Called when a user clicks on an ad
	}
	
	@Override
	public void onAdOpened(String spaceName) {
	// Called when a full screen ad is made visible
	}
	
	@Override
	public void onAdClosed(String spaceName) {
	// Called when a full screen ad is closed
	}
	
	@Override
	public void onApplicationExit(String spaceName) {
	// Called when ad shown due to user clicking and application exit
	// occurs
	}
	
	/**
	 * Accepting every ad means any fetched ad is displayed.
	 */
	@Override
	public boolean shouldDisplayAd(String arg0, FlurryAdType arg1) {
		// Called when an ad is ready to display. Return true to display the
		// ad; return false to cancel.
		return true;
	}
	@Override
	public void onRenderFailed(String arg0) {
		
	}
	@Override
	public void onVideoCompleted(String arg0) {
		
	}
	private void save_user_fb_friend(final String userId){

		progressDialog =  ProgressDialog.show(this, "", "Loading...", true);
		cache_manager = new CacheManager(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId",ParseUser.getCurrentUser().getObjectId());
		
        // The key is built from the current user's objectId: for objectId "abc" it is
        // "getFriends_abc", the same form the cloud path writes to.
        String cache_key = "getFriends_" + ParseUser.getCurrentUser().getObjectId();
        // cached friend list is used for up to one hour
        String cached_string  = cache_manager.getString(cache_key,3600000);
        
        // A missing or empty cache entry falls through to the cloud function; otherwise the cached
        // string is parsed as a JSON array.
        if (cached_string!= null && !cached_string.equals("")) {
        	
            try {
				JSONArray cached_object = new JSONArray(cached_string);
				addtoFriendlist(cached_object);
				
			} catch (JSONException e) {
				// A cache string that fails to parse is only logged; the cloud function is not
				// called as a fallback.
				e.printStackTrace();
			}
            
        }else {
        	
			// The params map carries the current user's objectId under "userId"; the result
			// arrives on the callback as a list.
			ParseCloud.callFunctionInBackground("getFriends", params, new FunctionCallback<List<Object>>() {
				@Override
				public void done(List<Object> result, ParseException e) {
					// The array is built before the error check, but it is used only on success.
					JSONArray object = new JSONArray(result);
					if (e == null) {	
						addtoFriendlist(object);
						// Classification is started first and the cache write follows, so a later
						// load under the same key can skip the network call.
						String object_string = object.toString();
			
						cache_manager.writeString(object_string , "getFriends_" + ParseUser.getCurrentUser().getObjectId());
						
					}else{
						progressDialog.dismiss();
						// The raw duration 1 matches Toast.LENGTH_LONG.
						Toast.makeText(mActivity, e.toString(), 1).show();
					}
					
				}
			});
        }
	}
	

	/**
	 * Walks the array in order. For each object it copies "id" and "name" into a new FriendParcel
	 * and records the id in mFriendId. If any element lacks "id" or "name", or is not an object,
	 * the JSONException ends the loop, so classification does not run.
	 */
	public void addtoFriendlist(JSONArray object ) {

			try {
			
					for(int i=0;i<object.length();i++){
						JSONObject jsonObj = object.getJSONObject(i);
						FriendParcel tempFriend = new FriendParcel();
						
						tempFriend.id =jsonObj.getString("id");
						tempFriend.name =jsonObj.getString("name");
						
								
						mFriendId.add(jsonObj.getString("id"));
						mFriend.add(tempFriend);
					}
				
	    		classify_friend_list(mFriend);
	    		
    			
			} catch (JSONException e1) {
				e1.printStackTrace();
			} 
			
	}
	
	/**
	 * Works on a copy so that moving friends out of it does not change mFriend. The user query
	 * matches "fbId" against every collected id and sorts by "name". The callback then splits the
	 * copy into the two tab lists and builds the tabs.
	 */
	public void classify_friend_list(final ArrayList<FriendParcel> all_fb_friend_list) {
		final ArrayList<FriendParcel> tempFriendList = new ArrayList<FriendParcel>();
		tempFriendList.addAll(all_fb_friend_list);
		ParseQuery query = ParseQuery.getUserQuery();
		query.whereContainedIn("fbId", mFriendId);
		query.orderByAscending("name");
		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				// On a query error the dialog closes and the method returns before any tab is
				// created, so the screen is left without tabs.
				if(e != null){
					progressDialog.dismiss();
					Toast.makeText(mActivity, e.toString(), 1).show();
					return;
				}
				// friends that already use the app go to the player list, the rest stay for inviting
				for(int i=0 ; i<objects.size() ; i++){
					// Each returned user is matched to the first remaining friend whose id equals
					// its "fbId". That friend is given the user's objectId and moved to the player
					// list. For example, ids [a, b, c] with users returned as b then a gives
					// player [b, a] and invite [c].
					String parse_fbId = objects.get(i).getString("fbId");
					for(int j=0;j<tempFriendList.size();j++){
						if(parse_fbId.equals(tempFriendList.get(j).id)){

							tempFriendList.get(j).objectId = objects.get(i).getObjectId();
							tPlayer_friend_list.add(tempFriendList.get(j));
							// The break right after the removal means the shifted indexes are
							// never stepped over, and each user claims at most one friend.
							tempFriendList.remove(j);
							break;
						}
					}
				}
				
				// If any friends are left unmatched they are appended to the invite list. If none
				// are left, the field is replaced with a new empty list before the invite adapter
				// is created from it.
				if(tempFriendList.size() != 0){	
					tInvite_friend_list.addAll(tempFriendList);
					
				}else {

					tInvite_friend_list = new ArrayList<FriendParcel>();				
				}
				
				if(progressDialog != null) 	progressDialog.dismiss();
				
				// Invite is added before player, so setCurrentTab(1) opens on the player list, and
				// setTabColor then highlights it.
				init_Invite_friend();
				init_player_friend();
				mTabHost.setCurrentTab(1);	
			    setTabColor(mTabHost);
			    
			    // Sets each tab to a 38 dp height and its title to a centered bold white 18 sp at
			    // 35 dp; the gravity and padding calls set the same values on the widget each
			    // time.
			    for(int i=0;i<mTabHost.getTabWidget().getTabCount();i++)
				{
				    mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) UIUtils.convertDpToPixel(38, mActivity) ;
				    final TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
				    mTabHost.getTabWidget().setGravity(Gravity.CENTER);
				    mTabHost.getTabWidget().setPadding(0, 0, 0, 0);
				    tv.setGravity(Gravity.CENTER);
				    tv.setTextColor(Color.parseColor("#FFFFFF"));
				    tv.getLayoutParams().height = (int) UIUtils.convertDpToPixel(35, mActivity) ;
				    tv.setTypeface(Typeface.DEFAULT_BOLD);
				    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				}
			    
			    // The listener is registered only after the tabs exist, and it recolors them on
			    // every switch.
			    mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			        @Override
			        public void onTabChanged(String tabId) {
			             setTabColor(mTabHost);
			        }
			    });
			}
			
		});
	}
}
