/*
 * Runs one player's turn of a friend-guessing quiz. Each round takes one entry of the JSON array
 * passed in with the game, shows it as a question, and shows four friends from a shuffled pool;
 * the player taps the friends that match. onCreate unpacks the GameParcel and the mutual-friend
 * bundle, then builds each round by calling set_question, set_answer, find_non_answer and
 * set_answer_btn in that order; nextRound clears the per-round lists and repeats that sequence.
 * The OK button first judges the picks and saves a GameRound object in the background, then
 * advances; after the last round show_result waits for the last save, or a 10-second timer, before
 * opening the result screen.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinia.android.ultimatefriendtest.datastructure.Constants;
import com.zenrinia.android.ultimatefriendtest.datastructure.FbFriendPoolParcel;
import com.zenrinia.android.ultimatefriendtest.datastructure.GameParcel;
import com.zenrinia.android.ultimatefriendtest.datastructure.UsersParcel;
import com.zenrinia.android.util.RemoteImageView;
import com.zenrinia.android.util.SharedPreferencesManager;
import com.zenrinia.android.util.UIUtils;
import com.zenrinia.android.util.UltimateFriendCache;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import com.google.gson.Gson;

/**
 * Implements FlurryAdListener so the banner fetched in onStart and onResume can be shown in the
 * footer frame once spaceDidReceiveAd reports it.
 */
public class ActivityGame extends Activity implements FlurryAdListener {

	//1st column
	private ImageView coin_img;
	/**
	 * Question header views: the round label, the coin count, the question prefix, the status
	 * message, the subject line and the "(n friends)" hint.
	 */
	private TextView game_round, user_coin, question, question_text, question_content, answ_name1, answ_name2, 
			answ_name3, answ_name4, num_of_answ_need;
	/**
	 * Image views that load from a cache file name and a remote URL; each answer image also
	 * carries its friend id as its tag.
	 */
	private RemoteImageView answ_img1, answ_img2, answ_img3, answ_img4, question_img;
	private ImageView answ_tick1, answ_tick2, answ_tick3, answ_tick4, boom;
	/**
	 * Slot indices of the current picks, in the order they were tapped. Index 0 is the oldest
	 * pick, which set_answer_btn drops when the pick limit is reached. The list is kept in step
	 * with userSelectedAnsw.
	 */
	public ArrayList<Integer> previousAnswers;
    /**
     * The four slot lists below are parallel and indexed 0 to 3 by slot: tick icons, outer
     * containers, answer images and name labels.
     */
    private ArrayList<ImageView> listImageView;
	private ArrayList<View> listAnswOuter;
	private ArrayList<RemoteImageView> listAnswerImg;
	private ArrayList<TextView> listTextView;
	private View question_img_holder, answ_outer1, answ_outer2, answ_outer3, answ_outer4;
	
	//2nd column
	public ArrayList<String> userSelectedAnsw;
	public int previousAnswer;
	
	//3rd column
	private Button btn_ok;
	private TextView answ_result;
	private TextView total_of_boom;
	private ImageView btn_store;
	/**
	 * Mirrors whether the bomb button is enabled; checkBoom and boom_activate keep it in step with
	 * boom.setClickable.
	 */
	public boolean boomClickable = false;
	/**
	 * JSON text of the friend pool taken from the intent bundle; save_Game_Round parses it into
	 * the round's guessedFriends list.
	 */
	public String FbFriendPoolString;
	
	//4th column
	public ColorMatrixColorFilter filterGray;
    /**
     * filterGray (saturation 0) marks unpicked slots and a spent bomb; filterOri (saturation 1)
     * restores full colour on a picked slot or an active bomb.
     */
    public ColorMatrixColorFilter filterOri;
    /**
     * Slot indices whose friend id is not among the round's answers. find_non_answer fills it, the
     * bomb hides one entry, and check_answer hides all of them to reveal the correct friends.
     */
    private ArrayList<Integer> notAnswerPos;
	/**
	 * Friend ids that are correct for the current round, copied from the round's fbUserIds array;
	 * nextRound clears it before set_question appends the next round's ids.
	 */
	public ArrayList<String> answer;
	private FrameLayout flurry_footer;
	/**
	 * Stays false through the first onResume, which follows onStart's ad fetch; every later resume
	 * sets the ad listener again, starts a session, fetches and displays a banner.
	 */
	private Boolean runResumeAd = false;
	/**
	 * Holds the "soundOn" and "vibrationOn" settings. An empty value or "1" counts as on.
	 */
	private SharedPreferencesManager shared_store = null;
	/**
	 * One JSON object per round. Each object holds game_type, fbId, fbUserIds and the fields that
	 * type needs for its question.
	 */
	public JSONArray mSelectedLikes;
    /**
     * Coin count shown in the header; it starts from userTurn.sumCoins, and onResume may overwrite
     * the label with the current user's sumCoins.
     */
    public int usercoin;

	private View result_outer;
	/**
	 * True from check_answer until Continue is pressed. While true, OK advances the game and taps
	 * on answer images are ignored.
	 */
	public boolean isNextRound = false;
	private LinearLayout title_holder;
	
	/**
	 * The two players of the game and whichever of them is playing this turn, all taken from the
	 * GameParcel.
	 */
	public UsersParcel user, challenger, userTurn;
	public GameParcel game;
	public List<FbFriendPoolParcel> fbFriendPool;
	public Activity mActivity;
	/**
	 * Zero-based index into mSelectedLikes; the label shows it plus one.
	 */
	public int	roundNow;
	public String game_type;
	public String selectedLikes;
	public String fbId;
	
	public List<String> mMutualFriendIds;
	public List<String> mMutualFriendName;
	/**
	 * Number of friends the player must pick this round, which is the length of the round's
	 * fbUserIds array.
	 */
	public int numOfAnswNeed;
	
	/**
	 * Per-round flags that save_Game_Round sets to 1 when that round's save callback runs, indexed
	 * by round number, so the round number must stay below 6. check_results reads only the last
	 * round's entry.
	 */
	public int[] save_results = new int[6];
	/**
	 * Set to 1 while show_result waits for the last save. The save callback and the delayed
	 * runnable in setWaitScreen retry show_result only while it is 1.
	 */
	public int waiting_for_results = 0;
	/**
	 * Set to 1 once the 10-second fallback timer has been posted, so repeated waits post no
	 * further timers.
	 */
	public int set_delayed_show_result = 0;
	/**
	 * Passed to the result screen; it is 1 when the player of this turn is the challenger.
	 */
	private int isGameOverNow = 0;

	/**
	 * Index of the last round: mSelectedLikes.length() minus one, so an array of 5 rounds gives 4.
	 */
	private int numberOfGameRound = 0;
	
	/**
	 * Reads the game from the intent, binds the views into the parallel slot lists, builds round 0
	 * and wires the bomb, store and OK buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game3);
		
		listAnswerImg = new ArrayList<RemoteImageView>();
		listTextView = new ArrayList<TextView>();
		listImageView  = new ArrayList<ImageView>();
		previousAnswers  = new ArrayList<Integer>();
		notAnswerPos  = new ArrayList<Integer>();
		listAnswOuter  = new ArrayList<View>();
		fbFriendPool = new ArrayList<FbFriendPoolParcel>();
		mMutualFriendIds = new ArrayList<String>();
		mMutualFriendName = new ArrayList<String>();
		answer = new ArrayList<String>();
		userSelectedAnsw = new ArrayList<String>();
		roundNow = 0;
		mActivity = this;

		//pref manager
		shared_store = new SharedPreferencesManager(this);
		
		// Without a "gameinfo" extra, none of the game fields are filled and mSelectedLikes stays
		// null.
		if (getIntent().getParcelableExtra("gameinfo") != null) {
			game = getIntent().getParcelableExtra("gameinfo");
			fbFriendPool = game.fbFriendPool;
			selectedLikes = game.selectedLikes;
			user = game.user;
			challenger = game.challenger;
			userTurn = game.userTurn;
			// Coins come from the player whose turn it is.
			usercoin = userTurn.sumCoins;
			Bundle emptybundle = new Bundle();
			
			// Carries the mutual friend ids and names on to the result screen, and the raw
			// friend-pool JSON on to each saved round.
			if (getIntent().getBundleExtra("mMutualFriendIdsBundle") != null) {
				Bundle mMutualFriendIdsBundle = getIntent().getBundleExtra("mMutualFriendIdsBundle");
				mMutualFriendIds = mMutualFriendIdsBundle.getStringArrayList("mMutualFriendIds");
				mMutualFriendName = mMutualFriendIdsBundle.getStringArrayList("mMutualFriendName");
				FbFriendPoolString = mMutualFriendIdsBundle.getString("FbFriendPoolString");
			}
			
			// A parse failure is only logged and leaves mSelectedLikes null.
			try {
				mSelectedLikes = new JSONArray(selectedLikes);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//first column item
		game_round = (TextView)findViewById(R.id.game_round);
		user_coin = (TextView)findViewById(R.id.user_coin);
		coin_img = (ImageView)findViewById(R.id.coin_img);
		question = (TextView)findViewById(R.id.question);
		question_img = (RemoteImageView)findViewById(R.id.question_img);
		question_img_holder = findViewById(R.id.question_img_holder);
		question_text = (TextView)findViewById(R.id.question_text);
		
		title_holder = (LinearLayout)findViewById(R.id.title_holder);
		
		
		//second column item
		answ_result = (TextView)findViewById(R.id.answ_result);
		question_content = (TextView)findViewById(R.id.question_content);
		num_of_answ_need = (TextView)findViewById(R.id.num_of_answ_need);
		
		//third column item
		btn_ok=(Button)findViewById(R.id.btn_ok);
		boom = (ImageView)findViewById(R.id.boom);
		result_outer = findViewById(R.id.result_outer);
		total_of_boom = (TextView) findViewById(R.id.total_of_boom);
		btn_store = (ImageView) findViewById(R.id.btn_store);
		
		//forth column
		flurry_footer = (FrameLayout) findViewById(R.id.flurry_footer_frame);
		
		answ_img1 = (RemoteImageView)findViewById(R.id.answ_img1);
		answ_img2 = (RemoteImageView)findViewById(R.id.answ_img2);
		answ_img3 = (RemoteImageView)findViewById(R.id.answ_img3);
		answ_img4= (RemoteImageView)findViewById(R.id.answ_img4);
		
		answ_name1 = (TextView)findViewById(R.id.answ_name1);
		answ_name2 = (TextView)findViewById(R.id.answ_name2);
		answ_name3 = (TextView)findViewById(R.id.answ_name3);
		answ_name4 = (TextView)findViewById(R.id.answ_name4);
		
		answ_tick1 = (ImageView)findViewById(R.id.answ_tick1);
		answ_tick2 = (ImageView)findViewById(R.id.answ_tick2);
		answ_tick3 = (ImageView)findViewById(R.id.answ_tick3);
		answ_tick4 = (ImageView)findViewById(R.id.answ_tick4);
		
		answ_outer1 = findViewById(R.id.answ_outer1);
		answ_outer2 = findViewById(R.id.answ_outer2);
		answ_outer3 = findViewById(R.id.answ_outer3);
		answ_outer4 = findViewById(R.id.answ_outer4);
		
		// Ticks become visible only when their slot is picked.
		answ_tick1.setVisibility(View.GONE);
		answ_tick2.setVisibility(View.GONE);
		answ_tick3.setVisibility(View.GONE);
		answ_tick4.setVisibility(View.GONE);
		
		// Lists are filled in slot order, so index i in every list refers to the same answer slot.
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

		// Saturation 0 turns a view grayscale; saturation 1 leaves its colours as they are.
		ColorMatrix matrixGray = new ColorMatrix();
		matrixGray.setSaturation(0);
 		ColorMatrix matrixOri = new ColorMatrix();
		matrixOri.setSaturation(1);
 		filterGray = new ColorMatrixColorFilter(matrixGray);
 		filterOri = new ColorMatrixColorFilter(matrixOri);
		
		
		// The bomb reacts only while checkBoom or boom_activate leave it clickable.
		boom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boom_activate();
			}
		});
		
		// Logs the screen name to both analytics services before opening the store with a slide-up
		// transition.
		btn_store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(mActivity);
			    easyTracker.set("&cd", "/Game/coin_store_loaded");
				FlurryAgent.logEvent("/Game/coin_store_loaded");
				Intent intent = new Intent(mActivity, ActivityStore2.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_btm, R.anim.slide_out_to_btm);	
			}
		});
		

		// Players flagged isAdFree get no ad listener here.
		if(!ParseUser.getCurrentUser().getBoolean("isAdFree"))
			FlurryAds.setAdListener(this);

		// Taken after the intent is read, because set_question and the OK handler both depend on
		// mSelectedLikes.
		numberOfGameRound = mSelectedLikes.length()-1;
		
		// The order matters. set_question fills answer, set_answer tags each image with a friend
		// id, and find_non_answer compares those tags with answer.
		set_question();
		set_answer();
		find_non_answer();
		set_answer_btn();
		
		// OK has two roles. Before a check it judges the picks; after a check it either moves to
		// the next round or, on the last round, ends the game.
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNextRound) {
					// For example, with 5 rounds the game ends when Continue is pressed while
					// roundNow is 4; show_result(true) then waits until that round's save has
					// reported.
					if (roundNow == numberOfGameRound) {
						show_result(true);
					} else {
						nextRound();
						isNextRound = false;
					}
				} else {
					check_answer();
				}
			}
		});

		//check if done is possible to be enable or not
		check_enable_done_button();
	}
	
	/**
	 * Fills the question area and the answer list for roundNow from its JSON object, choosing the
	 * prompt, icon and subject line by game_type.
	 */
	public void set_question() {

		if (mSelectedLikes.length() >= roundNow) {
		
			// Refreshes the bomb count and re-enables the bomb if the player still has any,
			// undoing a use in the previous round.
			checkBoom();
			game_type = null;
			try {
				// Any missing key throws JSONException, which skips the rest of this method for
				// the round.
				game_type = mSelectedLikes.getJSONObject(roundNow).getString("game_type");
				numOfAnswNeed =  mSelectedLikes.getJSONObject(roundNow).getJSONArray("fbUserIds").length();
				for(int i =0; i < numOfAnswNeed; i++)
					answer.add(mSelectedLikes.getJSONObject(roundNow).getJSONArray("fbUserIds").getString(i));
				
				// Shown one-based: roundNow 0 appears as "Round 1".
				game_round.setText("Round "+Integer.toString(roundNow+1));
				user_coin.setText(Integer.toString(usercoin));
				// A count of 1 gives "(1 friend)", and 2 gives "(2 friends)".
				if (numOfAnswNeed > 1) 
					num_of_answ_need.setText("("+numOfAnswNeed+" friends)");
				else 
					num_of_answ_need.setText("("+numOfAnswNeed+" friend)");
				
				// Kept for save_Game_Round, which stores it on the GameRound object.
				fbId = mSelectedLikes.getJSONObject(roundNow).getString("fbId");
	
				// Each branch sets the prompt and subject and shows the question views. A
				// game_type matching no branch leaves them as nextRound left them, invisible.
				if (game_type.equals("likes")) {
					question_text.setVisibility(View.GONE);
					question.setText("Who likes");
					// A non-empty page_id becomes a Graph picture URL sized from 115 dp; a missing
					// id or an invalid URL falls back to the like icon.
					if ((mSelectedLikes.getJSONObject(roundNow).getString("page_id") != null) &&
							(!mSelectedLikes.getJSONObject(roundNow).getString("page_id").equals(""))) {
						String imgId = mSelectedLikes.getJSONObject(roundNow).getString("page_id");				
						String quest_img = "http://graph.facebook.com/"+imgId+"/picture?width="+Math.round(UIUtils.convertDpToPixel(115,this))+"&height="+Math.round(UIUtils.convertDpToPixel(115,this));
						if (URLUtil.isValidUrl(quest_img)) {
							// Clears the bitmap first so the previous round's picture is not shown
							// while the new one loads.
							question_img.setImageBitmap(null);
							question_img.setLocalURI(UltimateFriendCache.getCacheFileName(quest_img));
							question_img.setRemoteURI(quest_img);
							question_img.loadImage();
						} else {
							question_img.setImageResource(R.drawable.category_like);
						}
					} else {
						question_img.setImageResource(R.drawable.category_like);
					}
					question_content.setText(mSelectedLikes.getJSONObject(roundNow).getString("name")+"?");
					question.setVisibility(View.VISIBLE);
					question_img_holder.setVisibility(View.VISIBLE);
					question_img.setVisibility(View.VISIBLE);
					question_content.setVisibility(View.VISIBLE);
					num_of_answ_need.setVisibility(View.VISIBLE);
					
				} else if (game_type.equals("hometown")) {
					question_text.setVisibility(View.GONE);
					question.setText("Who has lived in");
					question_img.setImageResource(R.drawable.category_map);
					
					question_content.setText(mSelectedLikes.getJSONObject(roundNow).getString("name")+"?");
					question.setVisibility(View.VISIBLE);

					question_img_holder.setVisibility(View.VISIBLE);
					question_img.setVisibility(View.VISIBLE);
					question_content.setVisibility(View.VISIBLE);
					num_of_answ_need.setVisibility(View.VISIBLE);
							
				} else if (game_type.equals("works")) {
					question_text.setVisibility(View.GONE);
					question.setText("Who has worked at");
					question_img.setImageResource(R.drawable.category_work);
					
					question_content.setText((mSelectedLikes.getJSONObject(roundNow).getJSONObject("employer").getString("name")+"?"));
					question.setVisibility(View.VISIBLE);

					question_img_holder.setVisibility(View.VISIBLE);
					question_img.setVisibility(View.VISIBLE);
					question_content.setVisibility(View.VISIBLE);
					num_of_answ_need.setVisibility(View.VISIBLE);
					
			    } else if (game_type.equals("links")) {
			    	question_text.setVisibility(View.GONE);
			    	question.setText("Who shared");
			    	// Links use the stored picture URL directly rather than building one from an
			    	// id.
			    	String quest_img = mSelectedLikes.getJSONObject(roundNow).getString("picture");
					
			    	Log.i("pictureUrL", "pictureUrL "+mSelectedLikes.getJSONObject(roundNow).toString());
			    	Log.i("pictureUrL", "pictureUrL "+quest_img);
			    	Log.i("pictureUrL", "pictureUrL "+URLUtil.isValidUrl(quest_img));
			    	
			    	// The same fallback as for likes, here with the link icon.
			    	if ((mSelectedLikes.getJSONObject(roundNow).getString("picture") != null) &&
							(!mSelectedLikes.getJSONObject(roundNow).getString("picture").equals(""))) {
			    		if (URLUtil.isValidUrl(quest_img)) {
							question_img.setImageBitmap(null);
							question_img.setLocalURI(UltimateFriendCache.getCacheFileName(quest_img));
							question_img.setRemoteURI(quest_img);
							question_img.loadImage();
						} else {
							question_img.setImageResource(R.drawable.category_link);
						}
					} else {
						question_img.setImageResource(R.drawable.category_link);
					}
			    	
					question_content.setText((mSelectedLikes.getJSONObject(roundNow).getString("title")+"?"));
					question.setVisibility(View.VISIBLE);

					question_img_holder.setVisibility(View.VISIBLE);
					question_img.setVisibility(View.VISIBLE);
					question_content.setVisibility(View.VISIBLE);
					num_of_answ_need.setVisibility(View.VISIBLE);
				
				} else if (game_type.equals("checkins")) {
					question_text.setVisibility(View.GONE);
					question.setText("Who checked into");
					question_img.setImageResource(R.drawable.category_map);
					
					question_content.setText((mSelectedLikes.getJSONObject(roundNow).getString("name")+"?"));
					question.setVisibility(View.VISIBLE);
					
					question_img_holder.setVisibility(View.VISIBLE);
					question_img.setVisibility(View.VISIBLE);
					question_content.setVisibility(View.VISIBLE);
					num_of_answ_need.setVisibility(View.VISIBLE);
					
				} else if (game_type.equals("birthday")) {
					question_text.setVisibility(View.GONE);
					question.setText("Whose birthday is on");
					question_img.setImageResource(R.drawable.category_birthday);
					
					// The date is split on "/", with index 0 as the month and index 1 as the day.
					// For "07/23" the subject reads "23rd July?".
					String date = mSelectedLikes.getJSONObject(roundNow).getString("date");
					String[] datearray = date.split("/");
					question_content.setText(getDayNumberSuffix(Integer.parseInt(datearray[1])) + " " + getMonth(Integer.parseInt(datearray[0])) + "?");
					question.setVisibility(View.VISIBLE);
					
					question_img_holder.setVisibility(View.VISIBLE);
					question_img.setVisibility(View.VISIBLE);
					question_content.setVisibility(View.VISIBLE);
					num_of_answ_need.setVisibility(View.VISIBLE);

				} else if (game_type.equals("educations")) {
					question_text.setVisibility(View.GONE);
					question.setText("Who studied at");
					question_img.setImageResource(R.drawable.category_edu);
	
					question_content.setText((mSelectedLikes.getJSONObject(roundNow).getJSONObject("school").getString("name")+"?"));
					question.setVisibility(View.VISIBLE);
					
					question_img_holder.setVisibility(View.VISIBLE);
					question_img.setVisibility(View.VISIBLE);
					question_content.setVisibility(View.VISIBLE);
					num_of_answ_need.setVisibility(View.VISIBLE);
					
				} else if (game_type.equals("statuses")) {
					// Status rounds have no image; the message itself is shown in question_text.
					question_img_holder.setVisibility(View.GONE);
					question_img.setVisibility(View.GONE);

					question.setText("Who posted");
					question_text.setText((mSelectedLikes.getJSONObject(roundNow).getString("message")));
					
					question_content.setText("This Status?");
					question_text.setVisibility(View.VISIBLE);
					question.setVisibility(View.VISIBLE);
					question_content.setVisibility(View.VISIBLE);
					num_of_answ_need.setVisibility(View.VISIBLE);
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		
	}

	/**
	 * Shuffles the friend pool and puts its first four friends into the four slots, so the pool
	 * needs at least four entries. Each slot is grayed, loads a 70 dp Graph picture, and is tagged
	 * with the friend's id.
	 */
	public void set_answer() {
		Collections.shuffle(fbFriendPool);
		for (int i = 0; i < listAnswerImg.size(); i++) {
			String answImg = "http://graph.facebook.com/"+fbFriendPool.get(i).id+"/picture?width="+Math.round(UIUtils.convertDpToPixel(70,this))+"&height="+Math.round(UIUtils.convertDpToPixel(70,this));
			listAnswerImg.get(i).setColorFilter(filterGray);
			listAnswerImg.get(i).setImageBitmap(null);
			listAnswerImg.get(i).setLocalURI(UltimateFriendCache.getCacheFileName(answImg));
			listAnswerImg.get(i).setRemoteURI(answImg);
			listAnswerImg.get(i).loadImage();

			// This tag is the friend id that picks, the bomb and find_non_answer all compare
			// against answer.
			listAnswerImg.get(i).setTag(fbFriendPool.get(i).id);
			listTextView.get(i).setText(UIUtils.name_truncate( fbFriendPool.get(i).name));
			listAnswOuter.get(i).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets a click listener on each answer image. Calling this again each round replaces the old
	 * listeners; position is captured per slot.
	 */
	public void set_answer_btn() {
		for (int i = 0; i < listAnswerImg.size(); i++) {
			final int position = i;
			listAnswerImg.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Once the answer is checked, the picks stay as they were judged.
					if (isNextRound) return;
					// A second tap on a picked slot unpicks it. The cast to Integer makes remove
					// take out the value, not the item at that index.
					if  (userSelectedAnsw.contains((String)v.getTag())) {
						((ImageView) v).setColorFilter(filterGray);
						userSelectedAnsw.remove((String)v.getTag());
					    listImageView.get(position).setVisibility(View.GONE);
					    previousAnswers.remove((Integer)position);
					} else {
						// When the pick limit of 1 or 2 is reached, the oldest pick is undone
						// first. For example, with 2 needed and slots 0 and 3 picked, tapping slot
						// 1 unpicks slot 0 and leaves previousAnswers as [3, 1].
						if (numOfAnswNeed == 1 && userSelectedAnsw.size() == 1) {
							userSelectedAnsw.remove((String)listAnswerImg.get(previousAnswers.get(0)).getTag());
							listAnswerImg.get(previousAnswers.get(0)).setColorFilter(filterGray);
							listImageView.get(previousAnswers.get(0)).setVisibility(View.GONE);
							previousAnswers.remove(0);								
							
						} else if (numOfAnswNeed == 2 && userSelectedAnsw.size() == 2) {
							userSelectedAnsw.remove((String)listAnswerImg.get(previousAnswers.get(0)).getTag());
							listAnswerImg.get(previousAnswers.get(0)).setColorFilter(filterGray);
							listImageView.get(previousAnswers.get(0)).setVisibility(View.GONE);
							previousAnswers.remove(0);
						}
						previousAnswers.add(position);
						((ImageView) v).setColorFilter(filterOri);
						userSelectedAnsw.add((String) v.getTag());
	    			    listImageView.get(position).setVisibility(View.VISIBLE);
					}
					
	    			//check if done is possible to be enable or not
	    			check_enable_done_button();
				}
			});
		}
	}

	/**
	 * Uses one bomb: logs the use, plays a sound, hides a random wrong slot and unpicks it if it
	 * was picked, then disables the bomb and spends one from the user's count.
	 */
	private void boom_activate() {
		// With all four friends correct there is no wrong slot to hide, so the bomb is kept.
		if (notAnswerPos.isEmpty()) return;
		EasyTracker easyTracker = EasyTracker.getInstance(mActivity);
	    easyTracker.set("&cd", "/game_bomb_used/"+game.objectId);
		Map<String, String> fluparams = new HashMap<String, String>();
		fluparams.put("gameId", game.objectId);
	    // The event name includes the map's string form, such as "{gameId=...}".
	    FlurryAgent.logEvent("/game_bomb_used/"+fluparams);		
		
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ring_volume = audioManager.getRingerMode();
		// Sound plays only when the setting is on and the ringer is in normal mode.
		if ((shared_store.get("soundOn").equals("")||shared_store.get("soundOn").equals("1")) && ring_volume == AudioManager.RINGER_MODE_NORMAL) {
			MediaPlayer mp = MediaPlayer.create(mActivity, R.raw.bomb);
		    mp.start();
		    // Each player is released once its clip finishes, so repeated sounds do not keep
		    // players alive.
		    mp.setOnCompletionListener(new OnCompletionListener() {
			    public void onCompletion(MediaPlayer mp) {
					mp.release();
			    }
		    });
			
		}
		
		Random rng = new Random();
		// Picks a random slot that holds a wrong answer and hides it.
		Integer rndIndex = rng.nextInt(notAnswerPos.size());
		listAnswOuter.get(notAnswerPos.get(rndIndex)).setVisibility(View.GONE);
		
		// The friend-id tag is on the image view, set in set_answer().
		if(userSelectedAnsw.contains((String)listAnswerImg.get(notAnswerPos.get(rndIndex)).getTag()))  {
			userSelectedAnsw.remove((String)listAnswerImg.get(notAnswerPos.get(rndIndex)).getTag());
			listAnswerImg.get(notAnswerPos.get(rndIndex)).setColorFilter(filterGray);
		    listImageView.get(notAnswerPos.get(rndIndex)).setVisibility(View.GONE);
		    // Removes the slot index by value, because notAnswerPos holds Integer objects.
		    previousAnswers.remove(notAnswerPos.get(rndIndex));
		}
    	//check if done is possible to be enable or not
    	check_enable_done_button();
		
		// The bomb stays off for the rest of the round; checkBoom turns it back on at the next
		// set_question if the count is still above zero.
		boomClickable = false;
		boom.setColorFilter(filterGray);
		boom.setClickable(false);
		boom.setFocusable(false);
		update_user_boom();
	} 
	
	/**
	 * Enables Done only when the number of picks equals the number of correct friends. For
	 * example, 2 picks against 2 answers turns it green, while 1 pick keeps it gray and
	 * unclickable.
	 */
	private void check_enable_done_button() {
		if (userSelectedAnsw.size() == answer.size()) {
			btn_ok.setClickable(true);
			btn_ok.setBackgroundColor(0xff7cc242);
		} else {
			btn_ok.setClickable(false);
			btn_ok.setBackgroundColor(0xffaaaaaa);
		}
	}
	
	/**
	 * Judges the picks, plays feedback, reveals the correct friends, saves the round and turns OK
	 * into Continue.
	 */
	private void check_answer() {
		boom.setClickable(false);
		boom.setFocusable(false);
		
		boolean result;
		
		// True when every picked id is a correct one. With answer [a, b], the picks [b, a] pass
		// and the picks [a, c] fail.
		if (answer.containsAll(userSelectedAnsw)) {
			result = true;
		} else {
			result = false;
		}

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ring_volume = audioManager.getRingerMode();
		
		if (result) {
			Random rngC = new Random();
			// The message is a random entry from Constants.correctGuesses; a miss uses
			// Constants.wrongGuesses.
			Integer rndC = rngC.nextInt(Constants.correctGuesses.length);
			answ_result.setText(Constants.correctGuesses[rndC]);
			result_outer.setBackgroundColor(0xffffba00);
			if ((shared_store.get("soundOn").equals("")||shared_store.get("soundOn").equals("1")) && ring_volume == AudioManager.RINGER_MODE_NORMAL) { 
			    MediaPlayer mp = MediaPlayer.create(mActivity, R.raw.ding);
			    mp.start();
			    mp.setOnCompletionListener(new OnCompletionListener() {
				    public void onCompletion(MediaPlayer mp) {
						mp.release();
				    }
			    });
			}
		} else {
			Random rngW = new Random();
			Integer rndW = rngW.nextInt(Constants.wrongGuesses.length);
			answ_result.setText(Constants.wrongGuesses[rndW]);
			result_outer.setBackgroundColor(0xffbf4d28);
			if ((shared_store.get("soundOn").equals("")||shared_store.get("soundOn").equals("1")) && ring_volume == AudioManager.RINGER_MODE_NORMAL) { 
			    MediaPlayer mp = MediaPlayer.create(mActivity, R.raw.buzzer);
			    mp.start();
			    mp.setOnCompletionListener(new OnCompletionListener() {
				    public void onCompletion(MediaPlayer mp) {
						mp.release();
				    }
			    });
			}

			// Vibration is also allowed in vibrate mode, unlike the sounds; it lasts 500 ms.
			if ((shared_store.get("vibrationOn").equals("")||shared_store.get("vibrationOn").equals("1")) && (ring_volume == AudioManager.RINGER_MODE_NORMAL || ring_volume == AudioManager.RINGER_MODE_VIBRATE)) {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(500);
			}
		}
		
		answ_result.setVisibility(View.VISIBLE);
		question.setVisibility(View.GONE);
		// Hiding every wrong slot leaves only the correct friends on screen.
		for (int i = 0; i < notAnswerPos.size(); i++) 
			listAnswOuter.get(notAnswerPos.get(i)).setVisibility(View.GONE);

		// The save is started before isNextRound is set, so its callback is already pending if the
		// player continues at once.
		save_Game_Round(result);
		
		isNextRound = true;
		btn_ok.setText("Continue");
		btn_ok.setBackgroundColor(Color.parseColor("#00D2FF"));
	}
	
	/**
	 * Adds to notAnswerPos each slot whose tag matches no id in answer. For answer [a, b], a slot
	 * tagged c differs twice, 2 equals the size, so it is added; a slot tagged a differs once and
	 * is not added. An empty answer adds all four slots.
	 */
	private void find_non_answer() {
		for (int i = 0; i < listAnswerImg.size(); i++) {
			int flag = 0;
			for (int j = 0; j < answer.size(); j++) {
				if (!listAnswerImg.get(i).getTag().equals(answer.get(j))) {
				    flag++;
				}
			}

			if (flag == answer.size()) {
				notAnswerPos.add(i);
			}
		}
	}
	
	/**
	 * Advances roundNow, hides all question and answer views, resets the button and per-round
	 * lists, then rebuilds the round in the same order onCreate uses.
	 */
	private void nextRound() {
		if (roundNow != mSelectedLikes.length()) {
			roundNow++;
			
			answ_result.setVisibility(View.INVISIBLE);
			question.setVisibility(View.INVISIBLE);
			question_img.setVisibility(View.INVISIBLE);
			question_img_holder.setVisibility(View.INVISIBLE);
			question_text.setVisibility(View.INVISIBLE);
			num_of_answ_need.setVisibility(View.INVISIBLE);
			question_content.setVisibility(View.INVISIBLE);
			
			result_outer.setBackgroundColor(0x00000000);
			
			btn_ok.setText("Done!");
			btn_ok.setClickable(false);
			btn_ok.setBackgroundColor(0xffaaaaaa);
			
			// These lists must be empty before set_question and find_non_answer append to them, or
			// the previous round's entries would still count.
			previousAnswers.clear();
			userSelectedAnsw.clear();
			notAnswerPos.clear();
			answer.clear();
	
			for (int i = 0; i < listAnswOuter.size(); i++) {
				listAnswOuter.get(i).setVisibility(View.INVISIBLE);
				listImageView.get(i).setVisibility(View.INVISIBLE);
			}
			
			set_question();
			set_answer();
			find_non_answer();
			set_answer_btn();
		}
	}
	
	/**
	 * Plays the grow animation on firstView after a 500 ms offset. firstView shows as it starts;
	 * at the end the other two views appear and the bubble sound plays.
	 */
	private void set_animation(final View firstView, final View secondView, final View thirdView) {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.grow_animation);
        anim.setStartOffset(500); 
        anim.setAnimationListener(new AnimationListener() {

            public void onAnimationStart(Animation animation) {
            	firstView.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            	secondView.setVisibility(View.VISIBLE);
            	thirdView.setVisibility(View.VISIBLE);
            	souldbubble();
            }
          });
        firstView.startAnimation(anim);
	}
	
	/**
	 * Adds an English ordinal suffix. 11 to 13 always take "th"; otherwise the last digit decides,
	 * so 1 gives "1st", 22 gives "22nd", 23 gives "23rd" and 12 gives "12th".
	 */
	private String getDayNumberSuffix(int day) {
		String posfix;
        if (day >= 11 && day <= 13) {
            posfix = day+"th";
        } else {
	        switch (day % 10) {
	        case 1: 
	        	posfix = day+"st";
	        	break;
	        case 2:  
	        	posfix = day+"nd";
	        	break;
	        case 3:  
	        	posfix = day+"rd";
	        	break;
	        default: 
	        	posfix = day+"th";
	        	break;
	        }
        }
        
        return posfix;
	}
	
	/**
	 * Maps 1 to 12 onto English month names; any other value returns "Invalid month".
	 */
	private String getMonth(int month) {
		String month_string;
        switch (month) {
        case 1:
        	month_string = "January";
        	break;
        case 2:
        	month_string = "February";
        	break;
        case 3:
        	month_string = "March";
        	break;
        case 4:
        	month_string = "April";
        	break;
        case 5:
        	month_string = "May";
        	break;
        case 6:
        	month_string = "June";
        	break;
        case 7:
        	month_string = "July";
        	break;
        case 8:
        	month_string = "August";
        	break;
        case 9:
        	month_string = "September";
        	break;
        case 10:
        	month_string = "October";
        	break;
        case 11:
        	month_string = "November";
        	break;
        case 12:
        	month_string = "December";
        	break;
        default:
        	month_string = "Invalid month";
        	break;
        }
        
        return month_string;
	}

	/**
	 * Logs the round, then saves a GameRound object with this round's type, source id, game link,
	 * friend pool, player and result. Both players get read and write access.
	 */
	private void save_Game_Round(Boolean result) {
		EasyTracker easyTracker = EasyTracker.getInstance(this);
	    easyTracker.set("&cd", "/game_round_complete"+roundNow);
		
		Map<String, String> fluparams = new HashMap<String, String>();
		fluparams.put("gameRound", Integer.toString(roundNow));
	    FlurryAgent.logEvent("/game_round_complete/"+fluparams);
		
		ParseObject gameRound = new ParseObject("GameRound");
		gameRound.put("fbChannel", game_type);
		gameRound.put("fbId", fbId);
		gameRound.put("game", ParseObject.createWithoutData("Game", game.objectId));
		gameRound.put("gameId", game.objectId);
		
		ParseACL defaultACL = new ParseACL();
		defaultACL.setReadAccess(challenger.objectId, true);
		defaultACL.setWriteAccess(challenger.objectId, true);
		defaultACL.setReadAccess(user.objectId, true);
		defaultACL.setWriteAccess(user.objectId, true);
		gameRound.setACL(defaultACL);
		
		JSONArray jsArrayFbFriend = null;
		try {
			jsArrayFbFriend = new JSONArray(FbFriendPoolString);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// The friend-pool JSON is turned into a plain List through Gson so Parse can store it as
		// an array.
		gameRound.put("guessedFriends", new Gson().fromJson(jsArrayFbFriend.toString(), List.class));
		gameRound.put("roundNumber", roundNow);
		gameRound.put("user", ParseObject.createWithoutData("_User", ParseUser.getCurrentUser().getObjectId()));
		gameRound.put("userId", ParseUser.getCurrentUser().getObjectId());
		gameRound.put("wasCorrect", result);
		
		// Captured because roundNow may have moved on by the time the save callback runs; the flag
		// must mark the round that was saved.
		final int final_roundNow = roundNow;
		
		gameRound.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				Log.i("ERRROOORR", "ERRROOORR "+e);
				if (e != null) {
			          Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
				}
				
				// The round is marked as saved even when the save failed; the error is shown as a
				// toast, and the game can still end.
				save_results[final_roundNow] = 1;
				// If show_result is already waiting, it is retried now that a save has reported.
				if (waiting_for_results == 1) {
					show_result(true);
				}
				
			}		
		}); 
		
	}

	/**
	 * Reports whether the last round's save has come back.
	 */
	private boolean check_results() {
		if (save_results[numberOfGameRound] == 0) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * With do_check_result false, the result screen opens without checking saves; the 10-second
	 * timer uses this. Otherwise it opens only after check_results passes, and until then it shows
	 * the wait dialog.
	 */
	private void show_result(boolean do_check_result) {
		if (check_results() || !do_check_result) {
			setWaitScreen(false);
			waiting_for_results = 0;
			isGameOverNow = 0;
			
			if(userTurn.objectId.equals(challenger.objectId))
				isGameOverNow = 1;

			// Finishing after the start removes this screen from the back stack.
			Intent intent = new Intent(this, ActivityGameResult.class);
			Bundle bundle = new Bundle();
			bundle.putString("userId", user.objectId);
			bundle.putString("challengerId", challenger.objectId);
			bundle.putString("gameId", game.objectId);
			bundle.putString("userTurnId", userTurn.objectId);
			bundle.putString("userName", user.name);
			bundle.putString("challengerName", challenger.name);
			bundle.putString("fbUserId", user.fbId);
			bundle.putString("fbChallengerID",challenger.fbId);
			bundle.putStringArrayList("mMutualFriendIds", (ArrayList<String>) mMutualFriendIds);
			bundle.putStringArrayList("mMutualFriendName", (ArrayList<String>) mMutualFriendName);
			bundle.putInt("isGameOverNow", isGameOverNow);
			intent.putExtra("gameResult", bundle);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);	

		} else {
			waiting_for_results = 1;
			setWaitScreen(true);
		}
	}
	/**
	 * Shows the current user's bombCount, or "0" when the field is missing, and enables the bomb
	 * only when the count is above zero.
	 */
	private void checkBoom () {
		if (ParseUser.getCurrentUser().getNumber("bombCount") != null)
			total_of_boom.setText(ParseUser.getCurrentUser().getNumber("bombCount").toString());
		else
			total_of_boom.setText("0");
		
		if ((ParseUser.getCurrentUser().getNumber("bombCount") != null) && ((Integer)ParseUser.getCurrentUser().getNumber("bombCount") > 0)) {
			boomClickable = true;
			boom.setColorFilter(filterOri);
			boom.setClickable(true);
			boom.setFocusable(true);
		} else {
			boomClickable = false;
			boom.setColorFilter(filterGray);
			boom.setClickable(false);
			boom.setFocusable(false);
		}
    }
	
	/**
	 * Decrements bombCount locally and saves in the background; the label shows the local value
	 * without waiting for the save.
	 */
	private void update_user_boom () {
		ParseUser.getCurrentUser().increment("bombCount", -1);
		ParseUser.getCurrentUser().saveInBackground();
		if (ParseUser.getCurrentUser().getNumber("bombCount") != null)
			total_of_boom.setText(ParseUser.getCurrentUser().getNumber("bombCount").toString());
		else
			total_of_boom.setText("0");
	}

	/**
	 * Refreshes the coin label from the current user's sumCoins, so coins bought in the store show
	 * on return.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		
		if (ParseUser.getCurrentUser().getNumber("sumCoins") != null)
			user_coin.setText(ParseUser.getCurrentUser().getNumber("sumCoins").toString());
		
		if (runResumeAd) {
			if(!ParseUser.getCurrentUser().getBoolean("isAdFree")) {
				FlurryAds.setAdListener(this);
				FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
				FlurryAds.fetchAd(this, "ultimate_android", flurry_footer, FlurryAdSize.BANNER_BOTTOM);
				FlurryAds.displayAd(this, "ultimate_android", flurry_footer);
			}
		} else {
			runResumeAd = true;
		} 
		
	}

	/**
	 * Starts the analytics sessions and fetches a footer banner on each start; onStop ends both
	 * sessions.
	 */
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAds.fetchAd(this, "ultimate_android", flurry_footer, FlurryAdSize.BANNER_BOTTOM);
		EasyTracker.getInstance(this).activityStart(this);
	}


	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Flurry ads declaration
	 */
	@Override
	public void onAdClicked(String arg0) {}

	@Override
	public void onAdClosed(String arg0) {}

	@Override
	public void onAdOpened(String arg0) {}

	@Override
	public void onApplicationExit(String arg0) {}

	@Override
	public void onRenderFailed(String arg0) {}

	@Override
	public void onVideoCompleted(String arg0) {}

	/**
	 * Every ad offered by the SDK is accepted.
	 */
	@Override
	public boolean shouldDisplayAd(String arg0, FlurryAdType arg1) {
		return true;
	}

	@Override
	public void spaceDidFailToReceiveAd(String arg0) {}

	/**
	 * Called once a fetched banner is ready; it is shown in the footer frame.
	 */
	@Override
	public void spaceDidReceiveAd(String arg0) {
		FlurryAds.displayAd(this, "ultimate_android", flurry_footer);
	}
	
	/**
	 * Holds the dialog shown by setWaitScreen so a later call can dismiss it.
	 */
	private static Dialog progressDialog;
	/**
	 * Shows a "Saving score" spinner and, the first time only, posts a 10-second fallback that
	 * opens the results without checking saves if they are still awaited. Passing false dismisses
	 * the spinner.
	 */
	void setWaitScreen(boolean set) {
		if (set) {
        	progressDialog = ProgressDialog.show(this, "", "Saving score", true);
        	
        	if (set_delayed_show_result == 0) {
        		set_delayed_show_result = 1;

        		Handler handle = new Handler();
                handle.postDelayed(new Runnable() {
                    public void run() {
                    	if (waiting_for_results == 1)
                    		show_result(false);
 
                    }
                }, 10000);
            }
			
		} else {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}
	
	/**
	 * Plays the bubble clip under the same sound setting and ringer check as the other sounds.
	 */
	public void souldbubble() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ring_volume = audioManager.getRingerMode();
		if ((shared_store.get("soundOn").equals("")||shared_store.get("soundOn").equals("1")) && ring_volume == AudioManager.RINGER_MODE_NORMAL) { 
			MediaPlayer mp = MediaPlayer.create(mActivity, R.raw.bubble);
			mp.start();
			mp.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		}
	}

	/**
	 * Asks before leaving. OK finishes the activity with a left slide and saves nothing further;
	 * Cancel only closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("Quit Game?");
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
	    {

	        @Override
	        public void onClick(DialogInterface dialog, int id)
	        {
	            ActivityGame.this.finish();
				ActivityGame.this.overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);	
	        }

	    });
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
	    {

	        @Override
	        public void onClick(DialogInterface dialog, int id)
	        {
	        }
	    });
	    AlertDialog dialog = builder.create();
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.show();
	}
}
