/*
 * Shows a two-tab friend picker whose friend lists arrive ready-made in the launching intent under
 * the bundle extra "ActivityMain3". The invite list goes to tab 0 and the player list to tab 1,
 * each through its own FriendSelelectAdapter, and tab 1 is selected at start. setTabColor repaints
 * the tabs on every tab change so that only the current one is highlighted. Each resume refreshes
 * the coin count from the current ParseUser. Flurry and EasyTracker sessions follow
 * onStart/onStop, and a Flurry banner is fetched into the footer frame, with extra fetches on
 * later resumes for users without "isAdFree".
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;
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
import com.zenrinia.android.util.UIUtils;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as its own Flurry ad listener; spaceDidReceiveAd is the only callback that acts,
 * showing the fetched banner in flurry_footer.
 */
public class ActivitySelectFriend extends Activity implements FlurryAdListener  {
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
	 * Stays false until the first onResume, which runs right after onStart has already fetched an
	 * ad; that first pass only sets the flag, so banners are re-fetched on later resumes only.
	 */
	private Boolean runResumeAd = false;
	private List<Friend> friendlist;
	/**
	 * Values written to FriendSelelectAdapter.type; only the player adapter is assigned one here,
	 * and the invite adapter keeps whatever type it was constructed with.
	 */
	public static final int TYPE_INVITE = 0 ;
	public static final int TYPE_PLAYER = 1 ;
	private TabHost mTabHost;
	/**
	 * Read from the intent bundle in onCreate and handed unchanged to the adapters; both stay null
	 * when the "ActivityMain3" extra is absent.
	 */
	private ArrayList<FriendParcel> tPlayer_friend_list;
	private ArrayList<FriendParcel> tInvite_friend_list;
	
	static final String TAG = "ads";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists are read before setContentView, so they are ready by the time the init methods
		// build the adapters.
		if(getIntent().getBundleExtra("ActivityMain3") != null){
			Bundle mBundle = getIntent().getBundleExtra("ActivityMain3");
			tPlayer_friend_list = mBundle.getParcelableArrayList("tPlayer_friend_list");
			tInvite_friend_list = mBundle.getParcelableArrayList("tInvite_friend_list");
		}
		setContentView(R.layout.select_friend);
		mActivity = this;
		friendlist = new ArrayList<Friend>();
		fbInvite_list = (ListView) findViewById(R.id.com_facebook_picker_list_view);
		fbPlayer_list = (ListView) findViewById(R.id.com_facebook_picker_list_view2);
		user_coin = (TextView) findViewById(R.id.user_coin);
		btn_store = (ImageView) findViewById(R.id.btn_store);
		flurry_footer = (FrameLayout) findViewById(R.id.flurry_footer_frame);
		btn_close = (ImageView) findViewById(R.id.btn_close);
		mTabHost = (TabHost)this.findViewById(R.id.tabhost);
		// TabHost.setup() must run before addTab when the host is found with findViewById rather
		// than through a TabActivity.
		mTabHost.setup();
		
		// Call order sets tab indexes: invite becomes tab 0 and player becomes tab 1, which is why
		// setCurrentTab(1) opens on the player list.
		init_Invite_friend();
		init_player_friend();
		mTabHost.setCurrentTab(1);	
	    // Runs after the current tab is set, so the highlight lands on tab 1 and not on the
	    // default tab 0.
	    setTabColor(mTabHost);
	    
	    mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
	        @Override
	        public void onTabChanged(String tabId) {
	             setTabColor(mTabHost);
	        }
	    });
	    // Styles each tab by its index: 38 dp cell height, a 35 dp centered bold white 18 sp
	    // title. The gravity and padding calls act on the whole widget and give the same result on
	    // every pass.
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

		// Opens ActivityStore2 over this screen, sliding in from the bottom; the picker stays on
		// the back stack.
		btn_store.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent storeIntent = new Intent(mActivity, ActivityStore2.class);
				ActivitySelectFriend.this.startActivity(storeIntent);
				ActivitySelectFriend.this.overridePendingTransition(R.anim.slide_in_from_btm , R.anim.slide_out_to_btm);
			}
		});
		
		// Goes through onBackPressed so the close button and the system back key use the same exit
		// animation.
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Only the listener registration depends on "isAdFree"; onStart fetches a banner either
		// way.
		if(!ParseUser.getCurrentUser().getBoolean("isAdFree")){
			FlurryAds.setAdListener(this);		
		}

		// Records the same "/game_loaded" screen name in both analytics libraries.
		EasyTracker.getInstance(this).set("&cd", "/game_loaded");
		FlurryAgent.logEvent("/game_loaded");
	}

	/**
	 * Inflates indicator_view with the tab widget as parent for layout params only (attach is
	 * false), and puts the title into its tab_text view.
	 */
	private View buildIndicator(String title) {
	    View tabIndicator = LayoutInflater.from(getApplicationContext()).inflate(R.layout.indicator_view, mTabHost.getTabWidget(), false);
	    TextView tab_title = (TextView)tabIndicator.findViewById(R.id.tab_text);
	    tab_title.setText(title);
	    return tabIndicator;
	}
	
	private void init_Invite_friend(){
		mTabHost.addTab(mTabHost.newTabSpec("Invite").setIndicator("Invite").setContent(R.id.tab1));
		inviteAdapter = new FriendSelelectAdapter(mActivity,R.id.com_facebook_picker_list_view,tInvite_friend_list);
		fbInvite_list.setAdapter(inviteAdapter);
	}
	
	private void init_player_friend(){
		mTabHost.addTab(mTabHost.newTabSpec("Start a game").setIndicator("Start a game").setContent(R.id.tab2));
		playerAdapter = new FriendSelelectAdapter(mActivity,R.id.com_facebook_picker_list_view2,tPlayer_friend_list);
		playerAdapter.type = TYPE_PLAYER;
		fbPlayer_list.setAdapter(playerAdapter);
	}
	/**
	 * Runs a background query for the "FBFriendsCache" row whose userId is the current user's
	 * objectId, and keeps the first row's "friendData" list in friendlist. An error shows as a
	 * short toast.
	 */
	@SuppressWarnings("deprecation")

	private void setup_friend(){
		final ParseQuery<ParseObject> query = ParseQuery.getQuery("FBFriendsCache");
		query.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> result, ParseException e) {
				// friendlist is reset before the branch, so on a query error it is left as an
				// empty list.
				friendlist = new ArrayList<Friend>();
				if (e == null) {
					ParseObject fObject = result.get(0);
					friendlist = fObject.getList("friendData");
					
				} else {
					Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	/**
	 * First paints every tab #ffba00, then paints the current tab #FA8100. Doing the reset first
	 * ensures the previously selected tab loses its highlight, so exactly one tab stands out. It
	 * is static, so it reads only the TabHost it is given.
	 */
	public static void setTabColor(TabHost tabhost) {
	    for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
	        tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#ffba00")); 
	    }
	    tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor("#FA8100")); 
	}
	
	/**
	 * Sets the result the caller receives, then finishes with the same slide_out exit used by
	 * back.
	 */
	public void offActivity(int result,Intent mIntent){
		setResult(result,mIntent);
		finish();
		overridePendingTransition(R.anim.slide_zero, R.anim.slide_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 4 returning result 41 closes this screen, with a left-slide animation;
		// every other result is ignored.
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
		

		// The null check keeps toString from failing when "sumCoins" is unset; in that case the
		// text view keeps its previous value.
		if(ParseUser.getCurrentUser().getNumber("sumCoins") != null)
			user_coin.setText(ParseUser.getCurrentUser().getNumber("sumCoins").toString());
		if (runResumeAd) {
			if(!ParseUser.getCurrentUser().getBoolean("isAdFree")){
					FlurryAds.setAdListener(this);
				    // On resumes after the first one, this starts another Flurry session,
				    // registers the listener again, fetches, and also asks for an immediate
				    // display.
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
		// Paired with onStop: the Flurry session and EasyTracker tracking begin here and end
		// there, and the fetch result arrives through spaceDidReceiveAd.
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
	  * Displays into the "ultimate_android" space and footer no matter which spaceName the
	  * callback reports.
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
	 * Returning true lets every ready ad display, whatever its space or type.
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

}
