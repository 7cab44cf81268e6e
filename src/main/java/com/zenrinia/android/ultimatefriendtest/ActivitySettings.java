/*
 * Shows a settings screen where the sound and vibration flags are stored as "1"/"0" strings
 * through SharedPreferencesManager and toggled by tapping their labels. It also shows the app
 * version and the current Parse user's coin total, and it offers feedback email, logout, close and
 * store navigation. A banner ad is fetched into the footer frame in onStart, and the
 * spaceDidReceiveAd callback shows it once it arrives. Later resumes fetch and display it again
 * for users whose isAdFree flag is false. Each action logs a matching path to both EasyTracker and
 * FlurryAgent.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinia.android.util.SharedPreferencesManager;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

/**
 * Implements FlurryAdListener so the ad SDK calls back into this activity once it is registered
 * with setAdListener.
 */
public class ActivitySettings extends Activity implements FlurryAdListener {

	private TextView btn_sound;
	private TextView btn_vibration;
	private TextView btn_feedback_support;
	private TextView btn_logout;
	private ImageView btn_close;
	private ImageView btn_store;
	private TextView user_coin;
	private TextView version_name;
	private FrameLayout flurry_footer;
	private SharedPreferencesManager shared_store = null;
	/**
	 * Stays false until the first onResume, so the resume right after onCreate and onStart, which
	 * have already fetched an ad, does not fetch again.
	 */
	private Boolean runResumeAd = false;
	
    /**
     * Holds this activity for the anonymous click listeners, where a bare this would mean the
     * listener.
     */
    private Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_menu);
		
		btn_sound = (TextView) findViewById(R.id.btn_sound);
		btn_vibration = (TextView) findViewById(R.id.btn_vibration);
		btn_feedback_support = (TextView) findViewById(R.id.btn_feedback_support);
		btn_logout = (TextView) findViewById(R.id.btn_logout);
		btn_close = (ImageView) findViewById(R.id.btn_close);
		user_coin = (TextView) findViewById(R.id.user_coin);
		btn_store = (ImageView) findViewById(R.id.btn_store);
		version_name = (TextView) findViewById(R.id.version_name);
		flurry_footer = (FrameLayout) findViewById(R.id.flurry_footer_frame);
		mActivity = this;
		shared_store = new SharedPreferencesManager(this);
		// A never-set value ("") counts as on, and the normalized "1" or "0" is written back so
		// the toggle listeners only need to compare against "1"; for example "" becomes "1" with a
		// green ON label, while any value other than "" or "1" becomes "0" with a grey OFF label.
		if(shared_store.get("soundOn").equals("") || shared_store.get("soundOn").equals("1"))
		{ shared_store.set("soundOn","1");
		  btn_sound.setText("ON");
		  btn_sound.setBackgroundColor(Color.rgb(124,194,66));}
		else { shared_store.set("soundOn","0");
        btn_sound.setText("OFF");
		btn_sound.setBackgroundColor(Color.rgb(128,128,128));}
		
		// Same normalization as sound: an empty or "1" value means on, and anything else is
		// rewritten to "0".
		if(shared_store.get("vibrationOn").equals("") || shared_store.get("vibrationOn").equals("1"))
		{ shared_store.set("vibrationOn","1");
		  btn_vibration.setText("ON");
		  btn_vibration.setBackgroundColor(Color.rgb(124,194,66));}
		else { shared_store.set("vibrationOn","0");
		btn_vibration.setText("OFF");
		btn_vibration.setBackgroundColor(Color.rgb(128,128,128));}
		
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Prefixes the installed version name with V, so a versionName of 1.2 displays as V1.2.
		version_name.setText("V"+pInfo.versionName);
		
		
        btn_sound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	 // Only "1" switches to off; any other stored value switches to on, so each tap
            	 // flips the state and keeps the label and color in step with it.
            	 if(shared_store.get("soundOn").equals("1"))
                 {shared_store.set("soundOn","0");
                  btn_sound.setText("OFF");
                  btn_sound.setBackgroundColor(Color.rgb(128,128,128));
                  EasyTracker.getInstance(mActivity).set("&cd", "/settings_sound_triggered/off");
                  FlurryAgent.logEvent("/settings_sound_triggered/off");
                 }
                 else
                 {shared_store.set("soundOn","1");
                 btn_sound.setText("ON");
                 btn_sound.setBackgroundColor(Color.rgb(124,194,66));
                 EasyTracker.getInstance(mActivity).set("&cd", "/settings_sound_triggered/on");
                 FlurryAgent.logEvent("/settings_sound_triggered/on");
            }
            }
        });
        
        btn_vibration.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	 // Flips vibration the same way as sound, with its own analytics path.
            	 if(shared_store.get("vibrationOn").equals("1"))
                 {shared_store.set("vibrationOn","0");
                 btn_vibration.setText("OFF");
                 btn_vibration.setBackgroundColor(Color.rgb(128,128,128));
                 EasyTracker.getInstance(mActivity).set("&cd", "/settings_vibrate_triggered/off");
                 FlurryAgent.logEvent("/settings_vibrate_triggered/off");
                 }
                 else
                 {shared_store.set("vibrationOn","1");
                 btn_vibration.setText("ON");
                 btn_vibration.setBackgroundColor(Color.rgb(124,194,66));
                 EasyTracker.getInstance(mActivity).set("&cd", "/settings_vibrate_triggered/on");
                 FlurryAgent.logEvent("/settings_vibrate_triggered/on");
            }
            }
        });
        
        btn_feedback_support.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// The rfc822 type limits the chooser to mail-capable apps; if nothing can handle
            	// it, the ActivityNotFoundException is caught and a toast is shown instead.
            	Intent i = new Intent(Intent.ACTION_SEND);
            	i.setType("message/rfc822");
            	i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@feedback.example"});
            	try {
            	    startActivity(Intent.createChooser(i, "Send mail..."));
            	} catch (android.content.ActivityNotFoundException ex) {
            	    Toast.makeText(mActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            	}
            	
            	EasyTracker.getInstance(mActivity).set("&cd", "/feedback_support_loaded");
				FlurryAgent.logEvent("/feedback_support_loaded");
            }
        });
        
        btn_logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// Clears the Facebook session token before logging out of Parse. Result code 21
            	// lets the calling activity tell a logout apart from a plain close.
            	ParseFacebookUtils.getSession().closeAndClearTokenInformation();
    			ParseUser.getCurrentUser();
    			ParseUser.logOut();
    			ParseUser.logOut();
    		     
    			setResult(21);
    			ActivitySettings.this.finish();
    			ActivitySettings.this.overridePendingTransition(R.anim.slide_zero, R.anim.slide_out);
            }
        });
        
        btn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// Routes through onBackPressed so closing uses the same exit animation as the back
            	// key.
            	ActivitySettings.this.onBackPressed();
            }
        });
        
        btn_store.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	 EasyTracker.getInstance(mActivity).set("&cd", "/Setting/coin_store_loaded");
    			 FlurryAgent.logEvent("/Setting/coin_store_loaded");
            	/* show intent to shop */
    			  Intent intentStore = new Intent(mActivity, ActivityStore2.class);
    			  // Opens the store with request code 3; when it returns, onResume rereads
    			  // sumCoins so the label reflects any purchase.
    			  startActivityForResult(intentStore,3);
    		      overridePendingTransition(R.anim.slide_in_from_btm, R.anim.slide_out_to_btm);	
            }
        });
		
        // Ad-free users get no listener, so spaceDidReceiveAd never runs for them and a fetched
        // banner is not displayed by it.
        if(!ParseUser.getCurrentUser().getBoolean("isAdFree"))
            FlurryAds.setAdListener(this);
        
		EasyTracker.getInstance(this).set("&cd", "/settings_loaded");
		FlurryAgent.logEvent("/settings_loaded");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The coin label is only updated when the Parse user has a sumCoins value; otherwise it
		// keeps its previous text.
		if(ParseUser.getCurrentUser().getNumber("sumCoins")!= null)
		{ user_coin.setText(ParseUser.getCurrentUser().getNumber("sumCoins").toString());
		}
		// The first resume is skipped; later resumes refresh the banner ad
		if(runResumeAd)
		{if(!ParseUser.getCurrentUser().getBoolean("isAdFree"))
		{
			// Registers the listener again and starts a session before fetching, then asks to
			// display into the footer straight away instead of waiting for spaceDidReceiveAd.
			FlurryAds.setAdListener(this);
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
			FlurryAds.fetchAd(this, "ultimate_android", flurry_footer, FlurryAdSize.BANNER_BOTTOM);
			FlurryAds.displayAd(this, "ultimate_android", flurry_footer);
        }}
		else
		runResumeAd = true;
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Plays the slide_out animation, the same one used on logout, so every way of leaving
		// looks alike.
		overridePendingTransition(R.anim.slide_zero, R.anim.slide_out);
	}
	
	 @Override
	  public void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// The fetched banner is only shown later, when spaceDidReceiveAd calls displayAd.
		FlurryAds.fetchAd(this, "ultimate_android", flurry_footer, FlurryAdSize.BANNER_BOTTOM);
	    EasyTracker.getInstance(this).activityStart(this); 
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	  }
	 
	  @Override
	  public void onStop() {
	    super.onStop();
	    // Pairs with onStart: it stops the EasyTracker activity tracking and ends the Flurry
	    // session.
	    EasyTracker.getInstance(this).activityStop(this);
	    FlurryAgent.onEndSession(this);
	  }
	  
	  @Override
	  public boolean shouldDisplayAd(String adSpace, FlurryAdType adType) {
		// Returning false would cancel the display that spaceDidReceiveAd or onResume asks for.
		return true;
	    } 
	  
	  @Override
		public void spaceDidReceiveAd(String adSpace) {
		    // Ignores the adSpace argument and always displays the "ultimate_android" space into
		    // the footer frame.
		    FlurryAds.displayAd(this, "ultimate_android", flurry_footer);
		}

		@Override
		public void spaceDidFailToReceiveAd(String adSpace) {
		}

		@Override
		public void onRenderFailed(String arg0) {
		}

		@Override
		public void onAdClicked(String arg0) {
		}

		@Override
		public void onAdClosed(String arg0) {
		}

		@Override
		public void onAdOpened(String arg0) {
		}

		@Override
		public void onApplicationExit(String arg0) {
		}

		@Override
		public void onVideoCompleted(String arg0) {
		}
}
