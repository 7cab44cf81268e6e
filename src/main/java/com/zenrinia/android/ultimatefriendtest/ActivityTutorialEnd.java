/*
 * Shows the tutorial's closing screen and reports the user's choice to the activity that started
 * it through its result code. The start-game button returns 32, while the menu button, the back
 * arrow and the system back key each return 31. A store button opens the coin store, onResume
 * refreshes the coin balance, and onStart and onStop mark an analytics session.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.ParseUser;

public class ActivityTutorialEnd extends Activity {
	private Button btn_startgame, btn_menu;
	private ImageView back_btn, btn_store;
	private Activity mActivity;
	private TextView user_coin;
	
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_end);
        mActivity = this;
        
        btn_startgame = (Button)findViewById(R.id.btn_startgame);
        btn_menu = (Button)findViewById(R.id.btn_menu);
        user_coin = (TextView)findViewById(R.id.user_coin);
        back_btn = (ImageView)findViewById(R.id.back_btn);
        btn_store = (ImageView)findViewById(R.id.btn_store);
        
        btn_startgame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result 32 means the user chose to start a game; the menu button and the back
				// arrow use 31.
				setResult(32);
				finish();
				overridePendingTransition(R.anim.slide_zero, R.anim.slide_out);
			}
		});
        
        btn_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(31);
				finish();
				overridePendingTransition(R.anim.slide_zero, R.anim.slide_out);
			}
		});
        
        
        back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(31);
				finish();
				overridePendingTransition(R.anim.slide_zero, R.anim.slide_out);
			}
		});
        
        // Logs a store-opened event to both analytics libraries, then opens the store as a
        // separate screen without waiting for a result.
        btn_store.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EasyTracker easyTracker = EasyTracker.getInstance(mActivity);
				easyTracker.set("&cd", "/TutotialEnd/coin_store_loaded");
				FlurryAgent.logEvent("/TutotialEnd/coin_store_loaded");
				Intent intent = new Intent(mActivity, ActivityStore2.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_btm, R.anim.slide_out_to_btm);
			}
		});
        
    }
    
    
    @Override
	protected void onResume() {
	    super.onResume();
	    // Refreshes the balance from the user's "sumCoins" field whenever the screen resumes; if
	    // the field is absent, the text keeps its layout value.
	    if(ParseUser.getCurrentUser().getNumber("sumCoins") != null){
	    	user_coin.setText(ParseUser.getCurrentUser().getNumber("sumCoins").toString());
	    }
	}
    
    @Override
	public void onBackPressed() {
    	// The result is set before super.onBackPressed, which finishes the activity, so the caller
    	// receives 31 instead of a cancelled result.
    	setResult(31);
    	super.onBackPressed();
    	overridePendingTransition(R.anim.slide_zero, R.anim.slide_out);
    }

    
    @Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); 
		FlurryAgent.onEndSession(this);
	}
    
    @Override
	protected void onStart() {
		super.onStart();
		// Session start and stop are paired with onStart and onStop so analytics covers only the
		// time this screen is visible.
		EasyTracker.getInstance(this).activityStart(this); 
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
    
    
    
}
