/*
 * Runs a one-question tutorial round: up to four selected friends fill four answer slots, the
 * first friend is the correct answer, and the player picks one, may use a one-shot bomb to hide a
 * wrong slot, then confirms. onCreate reads the friends from the launching intent and binds the
 * slot views into four parallel lists indexed by slot. It then calls set_answer, set_answer_btn
 * and Animation in that order, because the click handlers and the bomb read the answer, wrong-slot
 * and tag data that set_answer fills. Slot taps and the bomb share userSelectedAnsw and
 * previousAnswers and both end by calling check_enable_done_button. The first OK press judges the
 * pick and sets tutorialEnd; the next opens the end screen, whose result is passed back to this
 * screen's caller.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinia.android.util.RemoteImageView;
import com.zenrinia.android.util.SharedPreferencesManager;
import com.zenrinia.android.util.UIUtils;
import com.zenrinia.android.util.UltimateFriendCache;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Random;

public class ActivityTutorialGame extends Activity {
	
	
    /**
     * Ids of the correct friends; set_answer puts only the first selected friend here, so its size
     * is 1, and that size is what the OK button compares the pick count against.
     */
    public ArrayList<String> 					answer;
	private ArrayList<String> 					fren_selected;
	private ArrayList<String> 					fren_selected_name;
    /**
     * Ids of the slots the player has currently picked, taken from each picture's tag; it stays
     * the same length as previousAnswers.
     */
    public ArrayList<String> 					userSelectedAnsw;
    /**
     * Slot indexes holding wrong answers (1, 2 and 3); the bomb hides one of them and check_answer
     * hides all of them.
     */
    private ArrayList<Integer>					notAnswerPos;
    /**
     * Slot positions of the current picks in the order they were made, so the oldest pick can be
     * found and cleared when only one answer is allowed.
     */
    private ArrayList<Integer> 					previousAnswers;
    /**
     * With 1, a new pick replaces the old one instead of adding a second.
     */
    public int 									numOfAnswNeed	= 1;
    /**
     * The four lists below are parallel: index i in each refers to the name, picture, tick and
     * container of answer slot i.
     */
    private ArrayList<TextView> 				listTextView;
    private ArrayList<RemoteImageView> 			listAnswerImg;
    private ArrayList<ImageView>				listImageView;
    private ArrayList<View> 					listAnswOuter;
    public boolean 								boomClickable	= true;
    /**
     * Saturation 0 draws a picture in grey for an unpicked slot; saturation 1 restores its colours
     * for a picked one.
     */
    public ColorMatrixColorFilter 				filterGray;
    public ColorMatrixColorFilter 				filterOri;
	private ImageView 							boom;
	private Button 								btn_ok;
	private TextView 							answ_result;
	public Activity 							mActivity;
	private TextView 							question;
	private ImageView 							arrow_down;
    private ImageView 							coin_img;
    private TextView 							question_content;
    private RemoteImageView 					answ_img1;
    private RemoteImageView 					answ_img2;
    private RemoteImageView 					answ_img3;
    private RemoteImageView 					answ_img4;
    private TextView 							answ_name1;
    private TextView 							answ_name2;
    private TextView 							answ_name3;
    private TextView 							answ_name4;
    private ImageView 							answ_tick1;
    private ImageView 							answ_tick2;
    private ImageView 							answ_tick3;
	private ImageView 							answ_tick4;
    private TextView 							num_of_answ_need;
    private android.view.View 					result_outer;
    private ImageView 							question_img;
    private android.view.View 					question_img_outer;
    private android.view.View 					animation_holder;
    private android.view.View 					arrow_holder;
    private android.view.View 					answ_outer1;
    private android.view.View 					answ_outer2;
    private android.view.View 					answ_outer3;
	private android.view.View 					answ_outer4;
    private Animation 							mAnimation;
    private ImageView 							back_btn;
    private TextView 							user_coin;
    private String								singleAnswer;
    private ImageView							btn_store;
    private SharedPreferencesManager    		shared_store			= null;
    /**
     * False while the player is choosing; check_answer sets it, after which slot taps are ignored
     * and the OK button opens the end screen.
     */
    public boolean								tutorialEnd				= false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_game);
        
        mActivity						= this;
        
	    // The lists and shared_store are only created when this extra is present, and everything
	    // after this block uses them, so the screen needs the extra in its launching intent.
	    if(getIntent().getBundleExtra("ActivityTutorialChoseMF") != null){
	        Bundle param 				= new Bundle();
	        param						= getIntent().getBundleExtra("ActivityTutorialChoseMF");
	        fren_selected         		= param.getStringArrayList("selectedfriend");
	        fren_selected_name    		= param.getStringArrayList("selectedfriendName");
	        listTextView            	= new ArrayList<TextView>();
	        listAnswerImg           	= new ArrayList<RemoteImageView>();
	        listTextView           	 	= new ArrayList<TextView>();
	        listImageView           	= new ArrayList<ImageView>();
	        previousAnswers				= new ArrayList<Integer>();
	        notAnswerPos				= new ArrayList<Integer>();
	        listAnswOuter				= new ArrayList<View>();
	        userSelectedAnsw        	= new ArrayList<String>();
	        answer               	 	= new ArrayList<String>();
	        
	        shared_store           		= new SharedPreferencesManager(this);
	    }
        
    	boom							= (ImageView) findViewById(R.id.boom);
    	btn_ok							= (Button) findViewById(R.id.btn_ok);
    	answ_result						= (TextView) findViewById(R.id.answ_result);
    	result_outer					= findViewById(R.id.result_outer);
    	question						= (TextView) findViewById(R.id.question);
    	arrow_down						= (ImageView) findViewById(R.id.arrow_down);
    	animation_holder				= findViewById(R.id.animation_holder);
    	
    	back_btn 						= (ImageView) findViewById(R.id.back_btn);
    	user_coin 						= (TextView) findViewById(R.id.user_coin);
    	btn_store 						= (ImageView) findViewById(R.id.btn_store);
	    
    	answ_img1						= (RemoteImageView) findViewById(R.id.answ_img1);
    	answ_img2						= (RemoteImageView) findViewById(R.id.answ_img2);
    	answ_img3						= (RemoteImageView) findViewById(R.id.answ_img3);
    	answ_img4						= (RemoteImageView) findViewById(R.id.answ_img4);
        
    	answ_name1						= (TextView) findViewById(R.id.answ_name1);
    	answ_name2						= (TextView) findViewById(R.id.answ_name2);
    	answ_name3						= (TextView) findViewById(R.id.answ_name3);
    	answ_name4						= (TextView) findViewById(R.id.answ_name4);
    	
    	answ_tick1						= (ImageView) findViewById(R.id.answ_tick1);
    	answ_tick2						= (ImageView) findViewById(R.id.answ_tick2);
    	answ_tick3						= (ImageView) findViewById(R.id.answ_tick3);
    	answ_tick4						= (ImageView) findViewById(R.id.answ_tick4);
    	
    	answ_outer1						= (android.view.View) findViewById(R.id.answ_outer1);
    	answ_outer2						= (android.view.View) findViewById(R.id.answ_outer2);
    	answ_outer3						= (android.view.View) findViewById(R.id.answ_outer3);
    	answ_outer4						= (android.view.View) findViewById(R.id.answ_outer4);
    	
    	answ_tick1.setVisibility(View.GONE);
        answ_tick2.setVisibility(View.GONE);
        answ_tick3.setVisibility(View.GONE);
        answ_tick4.setVisibility(View.GONE);
        
        listTextView.add(answ_name1);
        listTextView.add(answ_name2);
        listTextView.add(answ_name3);
        listTextView.add(answ_name4);
        
        listAnswerImg.add(answ_img1);
        listAnswerImg.add(answ_img2);
        listAnswerImg.add(answ_img3);
        listAnswerImg.add(answ_img4);
        
        listImageView.add(answ_tick1);
        listImageView.add(answ_tick2);
        listImageView.add(answ_tick3);
        listImageView.add(answ_tick4);
        
        listAnswOuter.add(answ_outer1);
        listAnswOuter.add(answ_outer2);
        listAnswOuter.add(answ_outer3);
        listAnswOuter.add(answ_outer4);
    	
        ColorMatrix matrixGray = new ColorMatrix();
        matrixGray.setSaturation(0);

        ColorMatrix matrixOri = new ColorMatrix();
        matrixOri.setSaturation(1);

        filterGray = new ColorMatrixColorFilter(matrixGray);
        filterOri = new ColorMatrixColorFilter(matrixOri);
        
        btn_store.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        // GA EVENT TRACKING
		        EasyTracker.getInstance(mActivity).set("&cd", "/TutotialGame/coin_store_loaded"); 
		        // Flurry EVENT TRACKING
		 		FlurryAgent.logEvent("/TutotialGame/coin_store_loaded");
				
		        // The store opens over this screen; onResume refreshes the coin count when the
		        // player comes back.
		        Intent storeIntent = new Intent(mActivity, ActivityStore2.class);
		        startActivity(storeIntent);
		        overridePendingTransition(R.anim.slide_in_from_btm, R.anim.slide_out_to_btm);
			}
		});
        
        back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		boom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boom_activate();
			}
		});
    	
		// set_answer must run before any handler can fire, since it fills answer, notAnswerPos and
		// the picture tags they read.
		set_answer();
        set_answer_btn();
        Animation(); 
        
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(tutorialEnd) {
					Intent intent=new Intent(mActivity, ActivityTutorialEnd.class);
			        // Request code 3 is what onActivityResult checks to pass the end screen's
			        // result back.
			        startActivityForResult(intent, 3);
			        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
				} else {
					check_answer();
				}
			}
		});
		
		// Nothing is picked yet, so this starts the OK button disabled: 0 picks against 1 answer.
		check_enable_done_button();
	}
	
	public void set_answer(){
        // Indexes the four slot lists by friend position, so it assumes at most four selected
        // friends; only slots that get a friend are made visible here.
        for(int i=0; i<fren_selected.size(); i++){
            Log.i("d2user", "d2user " + fren_selected.size());
            Log.i("d2user", "d2user " + listAnswerImg.size());
        	
            // Builds the Facebook Graph picture address from the friend id with a square size of
            // 70dp in pixels, used as the remote source and, through the cache file name, as the
            // local copy.
            String answImg			= "http://graph.facebook.com/" + fren_selected.get(i) + "/picture?width=" + Math.round(UIUtils.convertDpToPixel(70, this)) + "&height=" + Math.round(UIUtils.convertDpToPixel(70, this));
            // Each slot starts grey (unpicked) with any earlier bitmap cleared; the tag set below
            // holds the friend id that the click handler compares and collects.
            listAnswerImg.get(i).setColorFilter(filterGray);
            listAnswerImg.get(i).setImageBitmap(null);
            listAnswerImg.get(i).setLocalURI(UltimateFriendCache.getCacheFileName(answImg));
            listAnswerImg.get(i).setRemoteURI(answImg);
            listAnswerImg.get(i).loadImage();
            listAnswerImg.get(i).setTag(fren_selected.get(i));
            listTextView.get(i).setText(UIUtils.name_truncate(fren_selected_name.get(i)));
            listAnswOuter.get(i).setVisibility(View.VISIBLE);
        }
        
        // the first selected friend is the correct answer
        answer.add(fren_selected.get(0)); 
        
        // Slot 0 holds the correct friend, so slots 1 to 3 are the wrong ones.
        notAnswerPos.add(1);
        notAnswerPos.add(2);
        notAnswerPos.add(3);
	}

	public void set_answer_btn(){
		for (int i = 0; i < listAnswerImg.size() ; i++) {
			// Final copy of i so each listener refers to its own slot.
			final int position = i;
			listAnswerImg.get(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Once the answer is checked, the pick stays as it was judged.
					if (tutorialEnd) return;
					// the view in the list had already been selected, then deselect the view
					if(userSelectedAnsw.contains((String)v.getTag())){
						((ImageView)v).setColorFilter(filterGray);
						userSelectedAnsw.remove((String)v.getTag());	//create a list to keep all user selected answer -> userSelectedAnsw
						listImageView.get(position).setVisibility(View.GONE);
						// The cast makes this remove(Object), dropping the value position rather
						// than the element at that index; with [2], tapping slot 2 again leaves an
						// empty list.
						previousAnswers.remove((Integer)position);
					}

					// the view in the list hasn't been selected, then select the view
					else{

						// if only one answer is needed and one is already selected, remove the previous one from the list
						if(numOfAnswNeed==1 && userSelectedAnsw.size()==1){
							// Clears the oldest pick first: with slot 2 picked, tapping slot 0
							// greys slot 2 and hides its tick, then colours and ticks slot 0,
							// leaving previousAnswers [0] and one id in userSelectedAnsw.
							userSelectedAnsw.remove(listAnswerImg.get(previousAnswers.get(0)).getTag());
							listAnswerImg.get(previousAnswers.get(0)).setColorFilter(filterGray);
							listImageView.get(previousAnswers.get(0)).setVisibility(View.GONE);
							// Index removal here, unlike the Integer removals elsewhere, dropping
							// the oldest entry.
							previousAnswers.remove(0);
						}

						previousAnswers.add((Integer)position);
						((ImageView)v).setColorFilter(filterOri);
						userSelectedAnsw.add((String)v.getTag());
						listImageView.get(position).setVisibility(View.VISIBLE);
					}

					// Runs after both branches so the OK button follows the new pick count.
					check_enable_done_button();
				}
			});
		}
	}

	private void check_enable_done_button(){
		// Enabled only when the pick count equals the number of correct answers, which is 1;
		// clickability is switched as well as the colour.
		if(userSelectedAnsw.size() == answer.size()){
			btn_ok.setClickable(true);
			btn_ok.setBackgroundColor(0xFF7CC242);
		}
		else{
			btn_ok.setClickable(false);
			btn_ok.setBackgroundColor(0xFFAAAAAA);
		}
	}

	private void check_answer(){
		// The hint arrow is removed and the bomb locked because the round is now being judged.
		arrow_down.setImageBitmap(null);
         arrow_down.setAnimation(null);
         arrow_down.setVisibility(View.GONE);
         
		boom.setClickable(false);
		boom.setFocusable(false);
		
		boolean result = false;

        // True when every pick is a correct id: with answer [A], picks [A] pass and [B] fail; the
        // OK button only allows this call with exactly one pick.
        if(answer.containsAll(userSelectedAnsw)){
        	result = true;
        }
        
		AudioManager ab = ((AudioManager) getSystemService(AUDIO_SERVICE));
        // getRingerMode returns 2 for normal, 1 for vibrate and 0 for silent; the sounds below
        // play only in normal mode, vibration in normal or vibrate mode.
        int ring_volume = ab.getRingerMode();
        if(result){
        	answ_result.setText("Nice");
        	result_outer.setBackgroundColor(0xFFFFBA00);
        	// Sound is skipped only when the stored setting is non-empty and not "1", so an empty
        	// value counts as on.
        	if( !shared_store.get("soundOn").equals("") && !shared_store.get("soundOn").equals("1") ){
        		// pass
        	} else if(ring_volume==2){
        		MediaPlayer mp = MediaPlayer.create(mActivity, R.raw.ding);
        		mp.start();
        		// Each playback gets its own MediaPlayer, released once it completes.
        		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        	        @Override
        	        public void onCompletion(MediaPlayer mp) {
        	            // Release the MediaPlayer once playback finishes
        	            mp.release();
        	        }
        	    });
        	}
		}else{
			answ_result.setText("Uh-oh!");
			result_outer.setBackgroundColor(0xFFBF4D28);
 			if( !shared_store.get("soundOn").equals("") && !shared_store.get("soundOn").equals("1") ){
        		// pass
        	} else if(ring_volume==2){
        		MediaPlayer mp = MediaPlayer.create(mActivity, R.raw.buzzer);
        		mp.start();
        		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        	        @Override
        	        public void onCompletion(MediaPlayer mp) {
        	            // Release the MediaPlayer once playback finishes
        	            mp.release();
        	        }
        	    });
        	}
			// Vibration follows the same rule with its own setting and only happens on a wrong
			// answer.
			if( !shared_store.get("vibrationOn").equals("") && !shared_store.get("vibrationOn").equals("1") ){
        		//pass
        	} else if(ring_volume==2 || ring_volume==1){
				Vibrator vibrator = ((Vibrator)getSystemService(VIBRATOR_SERVICE));
				vibrator.vibrate(500);
			}
		}
        
        answ_result.setVisibility(View.VISIBLE);
        
        // A Handler made on the main thread posts to its queue, so the wrong slots disappear after
        // this click finishes, leaving slot 0 on screen.
        Handler handle = new Handler(); 
		handle.post(new Runnable() {
	         public void run() {
	             for (int i = 0; i < notAnswerPos.size() ; i++) 
	            	 listAnswOuter.get(notAnswerPos.get(i)).setVisibility(View.GONE);
	         }
	    });
		
		// From here the next OK press takes the tutorialEnd branch of the listener set in
		// onCreate.
		tutorialEnd						= true;
		btn_ok.setText("Continue");
		btn_ok.setBackgroundColor(Color.parseColor("#00D2FF"));
	}


	private void boom_activate(){
		AudioManager ab = ((AudioManager) getSystemService(AUDIO_SERVICE));
        int ring_volume = ab.getRingerMode();
        // Same sound rule as check_answer: plays only when the setting is empty or "1" and the
        // ringer is in normal mode.
        if( !shared_store.get("soundOn").equals("") && !shared_store.get("soundOn").equals("1") ){
    		// pass
    	} else if(ring_volume==2){
    		MediaPlayer mp = MediaPlayer.create(mActivity, R.raw.bomb);
    		mp.start();
    		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    	        @Override
    	        public void onCompletion(MediaPlayer mp) {
    	            // Release the MediaPlayer once playback finishes
    	            mp.release();
    	        }
    	    });
    	}
		
		Random rng 			= new Random();
		
		// hide one random wrong answer
		Integer rndIndex 	= rng.nextInt(notAnswerPos.size());
		
		listAnswOuter.get(notAnswerPos.get(rndIndex)).setVisibility(View.GONE);
		
		// If the hidden slot was the current pick, it is unpicked the same way a second tap would
		// unpick it, so the OK button drops back to disabled.
		if(userSelectedAnsw.contains((String)listAnswerImg.get(notAnswerPos.get(rndIndex)).getTag())){
			userSelectedAnsw.remove((String)listAnswerImg.get(notAnswerPos.get(rndIndex)).getTag());
			listAnswerImg.get(notAnswerPos.get(rndIndex)).setColorFilter(filterGray);
			listImageView.get(notAnswerPos.get(rndIndex)).setVisibility(View.GONE);
			// notAnswerPos.get returns an Integer, so this removes that slot value, not an index.
			previousAnswers.remove(notAnswerPos.get(rndIndex));
		}
		
		check_enable_done_button();
		// The bomb works once: afterwards it is grey and cannot be clicked.
		boomClickable = false;
		boom.setColorFilter(filterGray);
		boom.setClickable(false);
		boom.setFocusable(false);
	}

	private void Animation(){
		arrow_down.setVisibility(View.VISIBLE);
	    // The arrow keeps its x position and moves from its place down by 10% of the parent's
	    // height.
	    mAnimation = new TranslateAnimation(
	    		TranslateAnimation.ABSOLUTE, 0f, 
	    		TranslateAnimation.ABSOLUTE, 0f, 
	    		TranslateAnimation.RELATIVE_TO_PARENT, 
	    		0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.1f);
	    mAnimation.setDuration(500);
	    // -1 is Animation.INFINITE; with REVERSE each 500 ms pass down is followed by one back up,
	    // until check_answer clears the animation.
	    mAnimation.setRepeatCount(-1);
	    mAnimation.setRepeatMode(Animation.REVERSE);
	    mAnimation.setInterpolator(new LinearInterpolator());
	    arrow_down.setAnimation(mAnimation);
	}
	
	//Create animation of translation from right to left when return back
    @Override 
	public void onBackPressed() {
	   super.onBackPressed();
       overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
	}
    
    //This method is from activity result
    //1. Get the int value from the previous activity
    //2. According to the value, either finish the activity with overriding animation or nothing happen
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the end screen (request 3) is handled: result 31 or 32 is passed on to this
		// screen's caller and the screen closes; any other result leaves it open.
		if(requestCode==3){
			if(resultCode==31){
		        setResult(31);
				finish();
				overridePendingTransition(R.anim.slide_zero, R.anim.slide_out);
			}
			if(resultCode==32){
		        setResult(32);
				finish();
				overridePendingTransition(R.anim.slide_zero, R.anim.slide_out);
			}
			
		}
    }
	
    @Override
	protected void onStop() {
		super.onStop();
    	EasyTracker.getInstance(this).activityStop(this); // Activity Stop event for GOOGLE EVENT TRACKING
    	FlurryAgent.onEndSession(this); // call FlurryAgent to end activity for FLURRY APP ANALYTICS
	}

	@Override
	protected void onStart() {
		super.onStart();
        EasyTracker.getInstance(this).activityStart(this); //Activity Start for GOOGLE EVENT TRACKING
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY"); //call FlurryAgent to start activity for FLURRY APP ANALYTICS
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads sumCoins from the current Parse user each time the screen comes to the front,
		// including after the store screen; a null value leaves the text as it was, and a
		// logged-in user is assumed.
		if(ParseUser.getCurrentUser().getNumber("sumCoins") != null){
			user_coin.setText(ParseUser.getCurrentUser().getNumber("sumCoins").toString());
		}
	}
}
