/*
 * Shows the result of one two-player quiz game. It loads the game's GameRound records from Parse,
 * marks each player's rounds as right or wrong, and reveals the rows one at a time with
 * alternating slide animations. Once every round is in, it announces the winner and the coins
 * earned, and offers a rematch. Players and the game id come either from a bundle passed by the
 * caller or, when only a game id arrives, from a Game query that fills the same fields before the
 * rounds are loaded. Whenever the signed-in player is not the stored host, host and challenger
 * values are swapped into the opposite fields. A progress dialog covers the loading and is closed
 * by the round query or by a timeout runnable, whichever comes first.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinia.android.ultimatefriendtest.datastructure.Constants;
import com.zenrinia.android.util.RemoteImageView;
import com.zenrinia.android.util.SharedPreferencesManager;
import com.zenrinia.android.util.UIUtils;
import com.zenrinia.android.util.UltimateFriendCache;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RefreshCallback;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityGameResult extends Activity {
	
	/**
	 * One result icon per round and player; each is set to a right or wrong image by the round
	 * record's roundNumber.
	 */
	private ImageView user_round1,user_round2,user_round3,user_round4,
				user_round5,user_round6,challenger_round1,
				challenger_round2,challenger_round3,challenger_round4,
				challenger_round5,challenger_round6;
	/**
	 * The same icons in round order, so index roundNumber addresses a round directly; with six
	 * entries, roundNumber must fall in 0..5.
	 */
	private List<ImageView> user_rounds,challenger_rounds;
	private List<ParseObject> gameRounds;
	private View round1holder,round2holder,round3holder,round4holder,round5holder,round6holder;
	private RemoteImageView user_img,challenger_image;
	private TextView user_name,challenger_name,whose_turn;
	private int maxGetGameRound;
	private String gameId;
	private RemoteImageView winner_pic;
	private TextView winner_name,user_coin;
	private TextView rematch_btn;
	private View btn_message;
	private View btn_rematch;
	private TextView winner_win_coin,total_coin_earn;
	private Activity mActivity;
	private View winner_outer,result_outer,btn_fb_share;
	/**
	 * size_view_anime is how many rows the animation chain reveals. numberOfGameRound is the
	 * record count that makes the game complete: twice the game's maxRounds, one record per player
	 * per round.
	 */
	private int size_view_anime,numberOfGameRound = 0;
	/**
	 * One-based position in round_holders_anim of the row being animated; each finished slide
	 * advances it.
	 */
	private int current_view_anime = 1;
	private ImageView btn_back;
	private View fb_share_btn,total_coin_earn_holder;
	/**
	 * Set only when one side won outright; start_animation reads it after its last row to decide
	 * whether to grow the ribbon.
	 */
	private boolean showRibbon = false;
	private boolean gameOver;
	/**
	 * Correct-answer counts per side, summed by the round query. isGameOverNow comes from the
	 * caller's bundle; when it is 1, the challenger's shown-winner flag is the one updated.
	 */
	private int challengerWin = 0,userWin = 0,isGameOverNow = 0;
	/**
	 * whichRibbon is the outright winner's ribbon, chosen by the round query and grown by
	 * start_animation.
	 */
	private ImageView challenger_winner_ribbon,user_winner_ribbon,whichRibbon;
	private boolean isGameOver = false,openMessage = false;
	private ImageView btn_store;
	private TextView unread_message;
	private SharedPreferencesManager shared_store = null;
	private String userTurnId;
	/**
	 * round_holders holds all six round rows by index. round_holders_anim holds only the rows that
	 * have at least one record, in the order their first record appears.
	 */
	private List<View> round_holders_anim,round_holders;
	private List<String> mMutualFriendIds;
	private List<String> mMutualFriendName;
	/**
	 * gameIdNotifi is set only when the screen is opened with a bare game id; the whole game is
	 * then fetched before the rounds. winner is "user", "challenger", "tie", or null until the
	 * game is over.
	 */
	private String challengerId,userId,gameIdNotifi,winner;
	private String fbUserId,userName,fbChallengerID,challengerName,gameHost;
	private Dialog progressDialog;
	/**
	 * Runs the loading timeout. ProgressBarTimer replaces this instance, so any removal must go
	 * through the current one.
	 */
	private Handler m_handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_result);
		mActivity = this;
		m_handler = new Handler();
		// The dialog goes up before any query. It is closed by the round query callback, by
		// m_runnable after Constants.timer_progress, or in onDestroy.
		progressDialog = ProgressDialog.show(this, "", "Loading... Fetching Result", true);
		ProgressBarTimer();
		shared_store = new SharedPreferencesManager(this);
		user_rounds = new ArrayList<ImageView>();
		challenger_rounds = new ArrayList<ImageView>();
		gameRounds = new ArrayList<ParseObject>();
		round_holders = new ArrayList<View>();
		round_holders_anim = new ArrayList<View>();
		mMutualFriendIds = new ArrayList<String>();
		mMutualFriendName = new ArrayList<String>();
		// Bundle path: if the bundle's userId is the signed-in player, values are copied as given;
		// otherwise host and challenger values are swapped, so the user fields take the
		// challenger's. gameHost keeps the bundle's userId either way.
		if(getIntent().getBundleExtra("gameResult")!=null){
		Bundle bn = getIntent().getBundleExtra("gameResult");
		gameHost = bn.getString("userId");
		if(bn.getString("userId").equals(ParseUser.getCurrentUser().getObjectId())){
			userId = bn.getString("userId");
			userName = bn.getString("userName");
			fbUserId = bn.getString("fbUserId");
			challengerId = bn.getString("challengerId");
			challengerName = bn.getString("challengerName");
			fbChallengerID = bn.getString("fbChallengerID");
			userTurnId = bn.getString("userTurnId");
		}else{
	        userId = bn.getString("challengerId");
	        userName = bn.getString("challengerName");
	        fbUserId = bn.getString("fbChallengerID");
	        
			challengerId = bn.getString("userId");
			challengerName = bn.getString("userName");
			fbChallengerID = bn.getString("fbUserId");
			userTurnId = bn.getString("userTurnId");
		}
		gameId = bn.getString("gameId");
		// These replace the empty lists made above and are passed on to the share and rematch
		// screens.
		mMutualFriendIds = bn.getStringArrayList("mMutualFriendIds");
		mMutualFriendName = bn.getStringArrayList("mMutualFriendName");
		isGameOverNow = bn.getInt("isGameOverNow");
		}
		// With a game id extra, the loading below goes through call_game_object instead of the
		// bundle values.
		if(getIntent().getStringExtra("gameIdNotifi")!=null){
			gameIdNotifi = getIntent().getStringExtra("gameIdNotifi");
		}
		openMessage = getIntent().getBooleanExtra("openMessage", false);
		//user img
		user_round1 = (ImageView) findViewById(R.id.user_round1);
		user_round2 = (ImageView) findViewById(R.id.user_round2);
		user_round3 = (ImageView) findViewById(R.id.user_round3);
		user_round4 = (ImageView) findViewById(R.id.user_round4);
		user_round5 = (ImageView) findViewById(R.id.user_round5);
		user_round6 = (ImageView) findViewById(R.id.user_round6);
		// challenger img
		challenger_round1 = (ImageView) findViewById(R.id.challenger_round1);
		challenger_round2 = (ImageView) findViewById(R.id.challenger_round2);
		challenger_round3 = (ImageView) findViewById(R.id.challenger_round3);
		challenger_round4 = (ImageView) findViewById(R.id.challenger_round4);
		challenger_round5 = (ImageView) findViewById(R.id.challenger_round5);
		challenger_round6 = (ImageView) findViewById(R.id.challenger_round6);
		
		round1holder = findViewById(R.id.round1holder);
		round2holder = findViewById(R.id.round2holder);
		round3holder = findViewById(R.id.round3holder);
		round4holder = findViewById(R.id.round4holder);
		round5holder = findViewById(R.id.round5holder);
		round6holder = findViewById(R.id.round6holder);
		
		user_img = (RemoteImageView) findViewById(R.id.user_img);
		challenger_image = (RemoteImageView) findViewById(R.id.challenger_image);
		user_name = (TextView) findViewById(R.id.user_name);
		challenger_name = (TextView) findViewById(R.id.challenger_name);
		whose_turn = (TextView) findViewById(R.id.whose_turn);
		
		challenger_winner_ribbon = (ImageView) findViewById(R.id.challenger_winner_ribbon);
		user_winner_ribbon = (ImageView) findViewById(R.id.user_winner_ribbon);
		result_outer = findViewById(R.id.result_outer);
		winner_outer = findViewById(R.id.winner_outer);
		winner_pic = (RemoteImageView) findViewById(R.id.winner_pic);
		winner_name = (TextView) findViewById(R.id.winner_name);
		winner_win_coin = (TextView) findViewById(R.id.winner_win_coin);
		total_coin_earn_holder = findViewById(R.id.total_coin_earn_holder);
		total_coin_earn = (TextView) findViewById(R.id.total_coin_earn);
		btn_message = findViewById(R.id.btn_message);
		btn_rematch = findViewById(R.id.btn_rematch);
		btn_fb_share = findViewById(R.id.btn_fb_share);
		user_coin = (TextView) findViewById(R.id.user_coin);
		btn_store = (ImageView) findViewById(R.id.btn_store);
		
		btn_back = (ImageView) findViewById(R.id.btn_back);
		unread_message = (TextView) findViewById(R.id.unread_message);
		user_winner_ribbon.setVisibility(View.INVISIBLE);
		challenger_winner_ribbon.setVisibility(View.INVISIBLE);
		whose_turn.setVisibility(View.INVISIBLE);
		
		// The lists are filled in round order before any query starts, because round results are
		// applied by index.
		user_rounds.add(user_round1);
		user_rounds.add(user_round2);
		user_rounds.add(user_round3);
		user_rounds.add(user_round4);
		user_rounds.add(user_round5);
		user_rounds.add(user_round6);
		
		challenger_rounds.add(challenger_round1);
		challenger_rounds.add(challenger_round2);
		challenger_rounds.add(challenger_round3);
		challenger_rounds.add(challenger_round4);
		challenger_rounds.add(challenger_round5);
		challenger_rounds.add(challenger_round6);
		
		round_holders.add(round1holder);
		round_holders.add(round2holder);
		round_holders.add(round3holder);
		round_holders.add(round4holder);
		round_holders.add(round5holder);
		round_holders.add(round6holder);
		
		// Without a notification id, the bundle already holds players and gameId. With one,
		// call_game_object fetches the Game first and then runs setup_info and the round query
		// itself.
		if(getIntent().getStringExtra("gameIdNotifi")==null){
			setup_info();
			get_all_game_round(gameId);
			get_unread_message(gameId,unread_message);
		}else{
			call_game_object(gameIdNotifi);
			get_unread_message(gameIdNotifi,unread_message);
		}
		btn_store.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(mActivity); // createing easy tracker instance
				easyTracker.set( "&cd", "/GameResult/coin_store_loaded" );
				FlurryAgent.logEvent("/GameResult/coin_store_loaded");
				Intent openstore = new Intent(mActivity,ActivityStore2.class);
				startActivity(openstore);
				mActivity.overridePendingTransition(R.anim.slide_in_from_btm, R.anim.slide_out_to_btm);
				
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btn_message.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open_chat();
			}
		});
		
		// Starts a new game against the same opponent with the same friend pool, then closes this
		// screen.
		btn_rematch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(mActivity); // createing easy tracker instance
				easyTracker.set( "&cd", "/rematch/start_game_loaded" );
				FlurryAgent.logEvent("/rematch/start_game_loaded");
				Intent startgame = new Intent(mActivity,ActivityGameConfirmation.class);
				startgame.putExtra("usergameinfo", get_selected_value());
				startActivityForResult(startgame,4);
				overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
				finish();
			}
		});
		
		// Passes both players, the host id, isGameOver and winner. Before the round query
		// finishes, isGameOver is false and winner is null.
		btn_fb_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(mActivity); // createing easy tracker instance
				easyTracker.set( "&cd", "/share_results/"+gameId );

				// Log event with extra parameters
				Map<String,String> fluparams = new HashMap<String,String>();
				fluparams.put("gameId", gameId);
				FlurryAgent.logEvent("/share_results/"+fluparams);
				Intent story = new Intent(mActivity,ActivityShareResult.class);
				Bundle bd = new Bundle();
				bd.putStringArrayList("mMutualFriendIds", (ArrayList<String>) mMutualFriendIds);
				bd.putStringArrayList("mMutualFriendName", (ArrayList<String>) mMutualFriendName);
				bd.putString("userName", userName);
				bd.putString("userId", userId);
				bd.putString("fbUserId", fbUserId);
				bd.putString("challengerName", challengerName);
				bd.putString("challengerId" , challengerId);
				bd.putString("fbChallengerID", fbChallengerID);
				bd.putBoolean("isGameOver", isGameOver);
				bd.putString("gameHost",gameHost);
				bd.putString("winner", winner);
				story.putExtra("ActivityGameResult", bd);
				startActivity(story);
				overridePendingTransition(R.anim.slide_in_from_btm, R.anim.slide_out_to_btm);
			}
		});
		EasyTracker easyTracker = EasyTracker.getInstance(this); // createing easy tracker instance
		easyTracker.set( "&cd", "/game_results_loaded" );
		FlurryAgent.logEvent("/game_results_loaded");
	}
	
	/**
	 * Builds the extras for ActivityGameConfirmation: copies of the friend pool lists, the
	 * signed-in player's id and name read from ParseUser rather than from the user fields, and the
	 * opponent's id, name and picture URL. Each picture URL asks the Facebook Graph API for a 115
	 * dp square, converted to pixels and rounded.
	 */
	public Bundle get_selected_value(){
		// Image of User is Login
		String uimage = "http://graph.facebook.com/"+fbUserId+"/picture"+"?width=" +
				Math.round(UIUtils.convertDpToPixel(115, this)) + "&height="+Math.round(UIUtils.convertDpToPixel(115, this)) ;
		String cimage = "http://graph.facebook.com/"+fbChallengerID+"/picture"+"?width=" +
				Math.round(UIUtils.convertDpToPixel(115, this)) + "&height="+Math.round(UIUtils.convertDpToPixel(115, this)) ;
		
		Bundle bn = new Bundle();	
		ArrayList<String> selected_fbId = new ArrayList<String>(mMutualFriendIds);
		ArrayList<String> selected_fbName = new ArrayList<String>(mMutualFriendName);
		
		bn.putStringArrayList("selectedfriendName", selected_fbName);
		bn.putStringArrayList("selectedfriend", selected_fbId);
		
		bn.putString("userId", ParseUser.getCurrentUser().getObjectId());
		bn.putString("userName", ParseUser.getCurrentUser().getString("name"));
		bn.putString("userImg", uimage);
		bn.putString("challengerId", challengerId);
		bn.putString("challengerName", challengerName);
		bn.putString("challengerImg", cimage);
		return  bn;
	}
	/**
	 * Opens the chat with the opponent under request code 5; onActivityResult turns result 55 from
	 * it into a rematch. On the notification path gameId is null until the Game is fetched, so
	 * gameIdNotifi is sent instead.
	 */
	private void open_chat(){
		// Launch Chat Activities
		Intent setupchat = new Intent(mActivity,ActivityChat.class);
		Bundle bn = new Bundle();
		bn.putString("opponentName", challengerName);
		bn.putString("opponentId", challengerId);
		bn.putString("opponentfbId", fbChallengerID);
		bn.putString("userId", userId);
		bn.putString("userName", userName);
		if(gameId!=null){
			bn.putString("gameId",gameId);
		}else{
			bn.putString("gameId",gameIdNotifi);
		}
		setupchat.putExtra("messageinfo", bn);
		startActivityForResult(setupchat,5);
		// Send To Chat Activitity
	}
	/**
	 * Fills the header names and avatars. Picture ids depend on whether userId is the signed-in
	 * player; if not, fbChallengerID goes to the user side and fbUserId to the challenger side.
	 * Each image is cleared, pointed at its cache file, given its remote URL, then loaded.
	 */
	private void setup_info(){
		String userImg,challengerImg;
		if(userId.equals(ParseUser.getCurrentUser().getObjectId()) ){ // is the user or not
			// is the user in muliplayer game
			userImg = "http://graph.facebook.com/"+fbUserId+"/picture"+"?width=" +
					Math.round(UIUtils.convertDpToPixel(115, this)) + "&height="+Math.round(UIUtils.convertDpToPixel(115, this)) ;
			challengerImg = "http://graph.facebook.com/"+fbChallengerID+"/picture"+"?width=" +
					Math.round(UIUtils.convertDpToPixel(115, this)) + "&height="+Math.round(UIUtils.convertDpToPixel(115, this)) ;
			
		}else{
			// is not the user in multiplayer game
			userImg = "http://graph.facebook.com/"+fbChallengerID+"/picture"+"?width=" +
					Math.round(UIUtils.convertDpToPixel(115, this)) + "&height="+Math.round(UIUtils.convertDpToPixel(115, this)) ;
			challengerImg = "http://graph.facebook.com/"+fbUserId+"/picture"+"?width=" +
					Math.round(UIUtils.convertDpToPixel(115, this)) + "&height="+Math.round(UIUtils.convertDpToPixel(115, this)) ;						
		}
		user_name.setText(UIUtils.name_truncate(userName));
		challenger_name.setText(UIUtils.name_truncate(challengerName));
		user_img.setImageBitmap(null);
		user_img.setLocalURI(UltimateFriendCache.getCacheFileName(userImg));
		user_img.setRemoteURI(userImg);
		user_img.loadImage();
		
		challenger_image.setImageBitmap(null);
		challenger_image.setLocalURI(UltimateFriendCache.getCacheFileName(challengerImg));
		challenger_image.setRemoteURI(challengerImg);
		challenger_image.loadImage();
	}
	/**
	 * Loads every GameRound of the game, oldest update first, with its Game and user included, and
	 * fills the board. The first record's Game supplies maxRounds, the host id and the host's
	 * shown-winner flag.
	 */
	private void get_all_game_round(String gameid){
		
		ParseQuery<ParseObject> roundgame = ParseQuery.getQuery("GameRound");
		roundgame.include("game");
		roundgame.include("user");
		roundgame.whereEqualTo("gameId", gameid);
		roundgame.orderByAscending("updatedAt");		
		roundgame.findInBackground(new FindCallback<ParseObject>() {
			
			@Override
			public void done(List<ParseObject> gRound, ParseException e) {
				// A failed query, or a game with no rounds yet, leaves nothing to show.
				if (e != null || gRound.isEmpty()) {
					progressDialog.dismiss();
					m_handler.removeCallbacks(m_runnable);
					return;
				}
				gameRounds = gRound;
				ParseObject parseGame = gameRounds.get(0).getParseObject("game");
				// Each round has one record per player, so a maxRounds of 3 means 6 records
				// complete the game.
				numberOfGameRound = (Integer) parseGame.getNumber("maxRounds") * 2 ;
				String mUserId = parseGame.getString("userId");
				// True only for the host, and only while hasShownWinnerToUser is still false.
				boolean showWinner = false;
				if(mUserId.equals(ParseUser.getCurrentUser().getObjectId())){
					if(parseGame.getBoolean("hasShownWinnerToUser") == false){
						showWinner = true;
					}
				}
				// Records by the signed-in player go to the user column and all others to the
				// challenger column, with roundNumber used as a zero-based index. Each touched row
				// is hidden and added to the animation list once. For example, records 0 (user), 0
				// (challenger), 1 (user) give two rows to animate.
				for(int i = 0;i<gRound.size();i++){
					// user stuff
					if(gRound.get(i).getString("userId").equals(ParseUser.getCurrentUser().getObjectId())){
						
						// get the user gameround
						boolean wasCorrect = gRound.get(i).getBoolean("wasCorrect");
						Number round = gRound.get(i).getNumber("roundNumber");
						if(wasCorrect){
							// green
							user_rounds.get((Integer) round).setImageResource(R.drawable.result_right);
							userWin++;
						}else{
							// red
							user_rounds.get((Integer) round).setImageResource(R.drawable.result_wrong);
						}
						if(round_holders_anim.contains(round_holders.get((Integer) round)) == false){						
							round_holders_anim.add(round_holders.get((Integer) round));
						}
						round_holders.get((Integer) round).setVisibility(View.INVISIBLE);
					}else{
						
						// get challenger game round
						boolean wasCorrect = gRound.get(i).getBoolean("wasCorrect");
						Number round = gRound.get(i).getNumber("roundNumber");
						if(wasCorrect){
							// green
							challenger_rounds.get((Integer) round).setImageResource(R.drawable.result_right);
							challengerWin++;
						}else{
							// red
							challenger_rounds.get((Integer) round).setImageResource(R.drawable.result_wrong);
						}
						if(round_holders_anim.contains(round_holders.get((Integer) round)) == false){
							round_holders_anim.add(round_holders.get((Integer) round));
							}
						round_holders.get((Integer) round).setVisibility(View.INVISIBLE);
					}
				}
				// start_animation runs before the winner fields below are set. This works because
				// the first call only starts the first slide; the ribbon check comes after the
				// last slide ends, on a later main-thread pass, by which time showRibbon and
				// whichRibbon are set.
				size_view_anime = round_holders_anim.size();
				start_animation();
				progressDialog.dismiss();
				m_handler.removeCallbacks(m_runnable);
				// The game counts as over only when the record count equals the expected count.
				// fetch_coin then refreshes the shown balance from the server.
				if(gRound.size() == numberOfGameRound){
					// ribbon show
					fetch_coin();
					isGameOver = true;
					// Coins shown are 100 per correct answer, plus 100 for an outright winner.
					// userWin 4 against 2 shows +500; userWin 2 against 4 shows +200; a 3–3 tie
					// shows +300 and no ribbon.
					if(challengerWin > userWin){
						whichRibbon = challenger_winner_ribbon;
						whose_turn.setText(UIUtils.name_truncate(challengerName) +" Wins!");
						total_coin_earn.setText("You earned +"+(userWin*100)+" coins!");
						total_coin_earn_holder.setVisibility(View.VISIBLE);
						winner = "challenger";
						showRibbon = true;
					}else if(userWin > challengerWin){
						whichRibbon = user_winner_ribbon;
						whose_turn.setText("You Win!");
						total_coin_earn.setText("You earned +"+((userWin*100)+100)+" coins!");
						total_coin_earn_holder.setVisibility(View.VISIBLE);
						winner = "user";
						showRibbon = true;
					}else{
						whose_turn.setText("Uh Oh, Tied Game!");
						winner = "tie";
						total_coin_earn.setText("You earned +"+(userWin*100)+" coins!");
						total_coin_earn_holder.setVisibility(View.VISIBLE);
					}
					// When isGameOverNow is 1, the splash is shown and hasShownWinnerToChallenger
					// is set without checking it first. Otherwise only a host who has not yet seen
					// the result gets the splash, and hasShownWinnerToUser is set. A tie sets the
					// flag but shows no splash.
					if(isGameOverNow == 1){
						if(userWin != challengerWin){
							show_winner_setup();
							update_hasShownWinner(parseGame, "hasShownWinnerToChallenger");
							result_outer.setVisibility(View.GONE);
							winner_outer.setVisibility(View.VISIBLE);
							// The winner sound plays only when the soundOn preference is empty or
							// "1" and the ringer is in normal mode; the player is released when
							// playback completes.
							AudioManager ab = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
							int ring_volume = ab.getRingerMode();
							if(shared_store.get("soundOn").equals("") || shared_store.get("soundOn").equals("1")){
								if(ring_volume == AudioManager.RINGER_MODE_NORMAL){
									MediaPlayer mp = MediaPlayer.create(mActivity, R.raw.winner);
									mp.start();
									mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										
										@Override
										public void onCompletion(MediaPlayer mp) {
											mp.release();
										}
									});
								}
							}
							// After 4000 ms the splash gives way to the round board.
							Handler handle = new Handler();
							handle.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									result_outer.setVisibility(View.VISIBLE);
									winner_outer.setVisibility(View.GONE);
								}
							}, 4000);
						}else{
							update_hasShownWinner(parseGame, "hasShownWinnerToChallenger");
						}
					}else{
						if(showWinner){
							if(userWin != challengerWin){
								show_winner_setup();
								update_hasShownWinner(parseGame, "hasShownWinnerToUser");
								result_outer.setVisibility(View.GONE);
								winner_outer.setVisibility(View.VISIBLE);
								AudioManager ab = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
								int ring_volume = ab.getRingerMode();
								if(shared_store.get("soundOn").equals("") || shared_store.get("soundOn").equals("1")){
									if(ring_volume == AudioManager.RINGER_MODE_NORMAL){
										MediaPlayer mp = MediaPlayer.create(mActivity, R.raw.winner);
										mp.start();
										mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											
											@Override
											public void onCompletion(MediaPlayer mp) {
												mp.release();
											}
										});
									}
								}
								Handler handle = new Handler();
								handle.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										result_outer.setVisibility(View.VISIBLE);
										winner_outer.setVisibility(View.GONE);
									}
								}, 4000);
							}else{
								update_hasShownWinner(parseGame, "hasShownWinnerToUser");
							}
						}else{
							// The host has already seen this result, so the board appears
							// directly.
							result_outer.setVisibility(View.VISIBLE);
							winner_outer.setVisibility(View.GONE);
						}
					}
					btn_rematch.setVisibility(View.VISIBLE);
				}else{
					// game not over: whose turn it is now, as the game was just read with its rounds
					whose_turn.setText(userId.equals(parseGame.getParseObject("userTurn").getObjectId()) ? "Your Turn" : UIUtils.name_truncate(challengerName)+"'s Turn");
					winner_outer.setVisibility(View.GONE);
					total_coin_earn_holder.setVisibility(View.GONE);
					btn_rematch.setVisibility(View.GONE);
					result_outer.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * Sets the named boolean on the Game and saves it in the background; the save's outcome is not
	 * acted on.
	 */
	public void update_hasShownWinner(final ParseObject parseGame,final String updateTo){
		Date date = new Date();
		parseGame.put(updateTo, true);
		parseGame.saveInBackground(new SaveCallback() {
			
			@Override
			public void done(ParseException e) {
				
			}
		});
	}
	/**
	 * Asks the cloud function updateWinner to record mWinnerUserId as the winner of mGameId; the
	 * reply is ignored.
	 */
	public void update_who_is_winner(String mGameId,String mWinnerUserId){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("gameId",mGameId);
		params.put("winnerUserId",mWinnerUserId);
		ParseCloud.callFunctionInBackground("updateWinner",params , new FunctionCallback<ParseObject>() {
			
			@Override
			public void done(ParseObject object, ParseException e) {

			}
		});
	}
	/**
	 * Refills gameHost and the friend pool from the Game named by gameIdNotifi. Each fbFriendPool
	 * entry supplies an id and a name; a JSONException is logged and the loop moves on to the next
	 * entry.
	 */
	public void get_mMutualFriends(){
		ParseQuery<ParseObject> game = ParseQuery.getQuery("Game");
		game.whereEqualTo("objectId", gameIdNotifi);
		game.include("userTurn");
		game.include("user");
		game.include("challenger");
		game.findInBackground(new FindCallback<ParseObject>() {
			
			@Override
			public void done(List<ParseObject> gameFbPool, ParseException e) {
				if(e==null){
					ParseObject parseGame = gameFbPool.get(0);
					gameHost = parseGame.getString("userId");
					JSONArray jsonFbFriendPool = parseGame.getJSONArray("fbFriendPool");
					mMutualFriendIds.clear();
					mMutualFriendName.clear();
					for(int i=0;i<jsonFbFriendPool.length();i++){
						try {
							mMutualFriendIds.add(jsonFbFriendPool.getJSONObject(i).getString("id"));
							mMutualFriendName.add(jsonFbFriendPool.getJSONObject(i).getString("name"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
	}
	/**
	 * Notification path: fetches the Game with its players and turn holder, then sets gameId,
	 * numberOfGameRound and userTurnId. Players are assigned as in the bundle path: host values go
	 * to the user side only when the signed-in player is the host. It then fills the friend pool
	 * and calls setup_info and get_all_game_round, which need these fields, and open_chat when the
	 * intent asked for it.
	 */
	public void call_game_object(String mGameIdNotifi){
		ParseQuery<ParseObject> game = ParseQuery.getQuery("Game");
		game.include("userTurn");
		game.include("user");
		game.include("challenger");
		game.whereEqualTo("objectId", mGameIdNotifi);
		game.findInBackground(new FindCallback<ParseObject>() {
			
			@Override
			public void done(List<ParseObject> gameFbPool, ParseException e) {
				if(e==null){
					ParseObject parseGame = gameFbPool.get(0);
					numberOfGameRound = (Integer) parseGame.getNumber("maxRounds") * 2 ;
					gameId = parseGame.getObjectId();
					JSONArray jsonFbFriendPool = parseGame.getJSONArray("fbFriendPool");
					
					ParseObject userObject = parseGame.getParseObject("user");
					ParseObject challengerObject = parseGame.getParseObject("challenger");
					ParseObject userTurn = parseGame.getParseObject("userTurn");
					userTurnId = userTurn.getObjectId();
					gameHost = parseGame.getString("userId");
					if(parseGame.getString("userId").equals(ParseUser.getCurrentUser().getObjectId()) ){ // is the user or not
						// is the user in muliplayer game
						userId = userObject.getObjectId();
						userName = userObject.getString("name");
						fbUserId = userObject.getString("fbId");
						challengerId = challengerObject.getObjectId();
						challengerName = challengerObject.getString("name");
						fbChallengerID = challengerObject.getString("fbId");
						
					}else{
						// is not the user in multiplayer game
						challengerId = userObject.getObjectId();
						challengerName = userObject.getString("name");
						fbChallengerID = userObject.getString("fbId");
						userId = challengerObject.getObjectId();
						userName = challengerObject.getString("name");
						fbUserId = challengerObject.getString("fbId");
					}


					mMutualFriendIds.clear();
					mMutualFriendName.clear();
					for(int i=0;i<jsonFbFriendPool.length();i++){
						try {
							mMutualFriendIds.add(jsonFbFriendPool.getJSONObject(i).getString("id"));
							mMutualFriendName.add(jsonFbFriendPool.getJSONObject(i).getString("name"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					setup_info();
					get_all_game_round(mGameIdNotifi);
					if(openMessage){
						open_chat();
					}
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Shows the cached coin balance each time the screen comes back, for example from the coin
		// store.
		if(ParseUser.getCurrentUser().getNumber("sumCoins")!=null){
			user_coin.setText(ParseUser.getCurrentUser().getNumber("sumCoins").toString());
		}
	}
	/**
	 * Fills the winner splash and reports the winner through update_who_is_winner. It is only
	 * called when the counts differ, so the else branch means the user side won. The coin figure
	 * is the winner's correct answers times 100 plus 100, so 4 wins show 500.
	 */
	public void show_winner_setup(){
		if(challengerWin > userWin){
			update_who_is_winner(gameId, challengerId);
			String userWinnerImg = "http://graph.facebook.com/"+fbChallengerID+"/picture"+"?width=" +
					Math.round(UIUtils.convertDpToPixel(115, this)) + "&height="+Math.round(UIUtils.convertDpToPixel(115, this)) ;
			winner_pic.setImageBitmap(null);
			winner_pic.setLocalURI(UltimateFriendCache.getCacheFileName(userWinnerImg));
			winner_pic.setRemoteURI(userWinnerImg);
			winner_pic.loadImage();
			winner_name.setText(UIUtils.name_truncate(challengerName));
			int winner_coin_multiply = (challengerWin * 100) + 100;
			winner_win_coin.setText(Integer.toString(winner_coin_multiply));
		}else{
			update_who_is_winner(gameId, userId);
			String chaWinnerImg = "http://graph.facebook.com/"+fbUserId+"/picture"+"?width=" +
					Math.round(UIUtils.convertDpToPixel(115, this)) + "&height="+Math.round(UIUtils.convertDpToPixel(115, this)) ;
			winner_pic.setImageBitmap(null);
			winner_pic.setLocalURI(UltimateFriendCache.getCacheFileName(chaWinnerImg));
			winner_pic.setRemoteURI(chaWinnerImg);
			winner_pic.loadImage();
			winner_name.setText(UIUtils.name_truncate(userName));
			int winner_coin_multiply = (userWin * 100) + 100;
			winner_win_coin.setText(Integer.toString(winner_coin_multiply));
		}
			
	}
	/**
	 * Asks the cloud function getUnreadMessagesCount about this one game and reads the first
	 * result's message array. It counts entries whose unread is 1 and whose userId is not the
	 * signed-in player. The badge shows the count when it is positive and is hidden when the
	 * result is empty; an error appears as a toast.
	 */
	private void get_unread_message(String gameId,final TextView unreadMessage){
		
		ArrayList<String> allGameId = new ArrayList<String>();
		allGameId.add(gameId);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("gameIds", allGameId);
		
		ParseCloud.callFunctionInBackground("getUnreadMessagesCount", params, new FunctionCallback<List<Object>>() {
			
			@Override
			public void done(List<Object> result, ParseException e) {
				JSONArray unreadMessages = new JSONArray(result);
				if(e==null){
					if(unreadMessages.length()>0){
						int numofunread = 0;
						try {
							JSONArray message = unreadMessages.getJSONObject(0).getJSONArray("message");
							for(int j=0;j<message.length();j++){								
								if(message.getJSONObject(j).getInt("unread") == 1 && 
										message.getJSONObject(j).getString("userId").equals(ParseUser.getCurrentUser().getObjectId()) == false){
									numofunread+=1;
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if(numofunread > 0){
							unreadMessage.setText(String.valueOf(numofunread));
							unreadMessage.setVisibility(View.VISIBLE);
						}
					}else{
						unreadMessage.setVisibility(View.GONE);
					}
				}else{
					Toast.makeText(mActivity, e.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});
			
	}
	/**
	 * Reloads the signed-in ParseUser from the server and shows its sumCoins; on an error or a
	 * missing value the label keeps its text.
	 */
	public void fetch_coin(){
		 ParseUser.getCurrentUser().refreshInBackground(new RefreshCallback() {
			
			@Override
			public void done(ParseObject object, ParseException e) {
				
				if(e == null && object.getNumber("sumCoins") != null){
					user_coin.setText(((Integer) object.getNumber("sumCoins")).toString());
				}
			}
		});
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the analytics sessions opened in onStart, so each visible period is tracked once.
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStop(this);
		FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onDestroy() {
		// A query may still be running: its loading dialog and timeout go with the screen.
		m_handler.removeCallbacks(m_runnable);
		progressDialog.dismiss();
		super.onDestroy();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Opens the Google Analytics and Flurry sessions that onStop closes.
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStart(this);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 55 from the chat (request 5) starts a rematch exactly as the rematch button does,
		// then closes this screen.
		if(requestCode == 5 && resultCode == 55){
			EasyTracker easyTracker = EasyTracker.getInstance(mActivity); // createing easy tracker instance
			easyTracker.set( "&cd", "/rematch/start_game_loaded" );
			FlurryAgent.logEvent("/rematch/start_game_loaded");
			Intent startgame = new Intent(mActivity,ActivityGameConfirmation.class);
			startgame.putExtra("usergameinfo", get_selected_value());
			startActivityForResult(startgame,4);
			overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		// When this screen is the root of its task, with nothing beneath it, back opens
		// ActivityMain3 instead of leaving the app.
		if(isTaskRoot()){
			Intent main = new Intent(mActivity,ActivityMain3.class);
			Bundle bd = new Bundle();
			startActivity(main);
			overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
			finish();
		}else{
			super.onBackPressed();
			overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
		}
		
	}
	/**
	 * Restarts the loading timeout: any pending m_runnable on the old handler is removed, then a
	 * new handler posts it after Constants.timer_progress ms. m_runnable is a field initializer,
	 * so it already exists when onCreate calls this.
	 */
	public void ProgressBarTimer() {	
		m_handler.removeCallbacks(m_runnable);
		m_handler = new Handler();
		m_handler.postDelayed(m_runnable, Constants.timer_progress);
	}

	/**
	 * Timeout: closes the loading dialog if the queries have not already done so.
	 */
	final Runnable m_runnable = new Runnable() {
		public void run() {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	};
	/**
	 * Reveals the rows of round_holders_anim one at a time. Each row becomes visible as its slide
	 * starts, and each slide's end advances current_view_anime and calls this method again. The
	 * two animations are rebuilt on every call, but only the one chosen below is started.
	 */
	public void start_animation(){
		
		Animation slide_left_to_right = AnimationUtils.loadAnimation(this, R.anim.left_slide_in_fast);
		slide_left_to_right.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				round_holders_anim.get(current_view_anime-1).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				current_view_anime+=1;
				start_animation();
			}
		});
		
		Animation slide_right_to_left = AnimationUtils.loadAnimation(this, R.anim.right_slide_in_fast);
		slide_right_to_left.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				round_holders_anim.get(current_view_anime-1).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				current_view_anime+=1;
				start_animation();
			}
		});
		// Odd positions slide in from the left, even ones from the right. Three rows run left,
		// right, left, and the fourth call reaches the else branch.
		if(current_view_anime <= size_view_anime){
			if(current_view_anime % 2 == 0 ){
				round_holders_anim.get(current_view_anime-1).startAnimation(slide_right_to_left);
			}else{
				round_holders_anim.get(current_view_anime-1).startAnimation(slide_left_to_right);
			}
		}else{
			// After the last row: the turn or result text appears and, if there is an outright
			// winner, that side's ribbon grows after a 300 ms offset and stays visible when the
			// growth ends.
			whose_turn.setVisibility(View.VISIBLE);
			if(showRibbon){
				Animation anim_grow = AnimationUtils.loadAnimation(this,R.anim.grow_animation);
				anim_grow.setStartOffset(300);
				anim_grow.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						whichRibbon.setVisibility(View.VISIBLE);
					}
				});
				whichRibbon.startAnimation(anim_grow);
			}
		}
	}
}
