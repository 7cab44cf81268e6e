/*
 * Shows the screen before a game between the signed-in player and a challenger, with both players'
 * pictures and names, the player's coin count and up to four pool friends, and from there starts,
 * creates or resigns the game. onCreate reads one of three intent extras: a game id to load with a
 * Parse query, a ready GameParcel that may be rechecked for game over, or a bundle for a game not
 * yet created. Each path fills the same user, challenger and friend-list fields before setup_info
 * and setup_answers draw them. The OK button goes to ActivityGame when game is set, and otherwise
 * first calls the createGame cloud function. A shared progress dialog covers network calls and is
 * also closed by a timed runnable, and Flurry banners are shown in the footer for users whose
 * isAdFree flag is false.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinia.android.ultimatefriendtest.datastructure.Constants;
import com.zenrinia.android.ultimatefriendtest.datastructure.GameParcel;
import com.zenrinia.android.ultimatefriendtest.datastructure.UsersParcel;
import com.zenrinia.android.util.RemoteImageView;
import com.zenrinia.android.util.UIUtils;
import com.zenrinia.android.util.UltimateFriendCache;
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

public class ActivityGameConfirmation extends Activity implements FlurryAdListener
{
	/**
	 * Comes from the "gameId" extra or from the parcel's objectId, and stays null on the
	 * usergameinfo path. The resign button checks it to decide whether a server call is needed.
	 */
	public String gameId;
	private Button btn_ok,m_btn_resign;
	private ImageView btn_back,btn_store;
	private RemoteImageView challenger_Img,user_Img,answ_img1,answ_img2,answ_img3,answ_img4;
	private TextView challenger_name,user_name,user_coin,answ_name1,answ_name2,answ_name3,answ_name4;

	private FrameLayout flurry_footer;
	/**
	 * JSON text of the game's fbFriendPool array, passed unchanged to ActivityGame. It is read
	 * from the intent on the parcel path and from the Game object on the load and create paths.
	 */
	public String FbFriendPoolString;
	private String userId,userImg,userName,challengerId,challengerImg,challengerName;
	/**
	 * Null until a server-side game is known; the OK button starts play when it is set and creates
	 * the game when it is null.
	 */
	public GameParcel game;
	/**
	 * Parallel lists in which index i of both refers to the same pool friend and to answer slot i.
	 * They must stay ArrayList instances because they are cast to ArrayList when put into bundles.
	 */
	private List<String> mMutualFriendIds,mMutualFriendName;
	private Activity mActivity;
	private boolean isGameCreated;
	private ArrayList<RemoteImageView> listAnswerImg;
	private ArrayList<TextView> listTextView;
	static final String TAG = "ads";
	/**
	 * Static, so the timed runnable and every callback dismiss whichever dialog was assigned last,
	 * not necessarily the one that was open when they were scheduled.
	 */
	private static Dialog progressDialog;
	private Handler m_handler;
	private Boolean runResumeAd=false;

	/**
	 * Timeout fallback posted by ProgressBarTimer, so a dialog still closes when a network
	 * callback never arrives.
	 */
	final Runnable m_runnable = new Runnable()
	{
		public void run()
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mMutualFriendIds=new ArrayList<String>();
		mMutualFriendName=new ArrayList<String>();
		
		setContentView(R.layout.game_introduction);

		mActivity=this;
		m_handler=new Handler();

		listAnswerImg=new ArrayList<RemoteImageView>();
		listTextView=new ArrayList<TextView>();

		user_coin=(TextView)findViewById(R.id.user_coin);
		user_Img=(RemoteImageView)findViewById(R.id.user_img);
		user_name=(TextView)findViewById(R.id.user_name);

		challenger_Img=(RemoteImageView)findViewById(R.id.challenger_image);
		challenger_name=(TextView)findViewById(R.id.challenger_name);

		btn_ok=(Button)findViewById(R.id.m_btn_ok);

		btn_back=(ImageView)findViewById(R.id.btn_back);
		btn_store=(ImageView)findViewById(R.id.btn_store);
		m_btn_resign=(Button)findViewById(R.id.m_btn_resign);

		flurry_footer=(FrameLayout)findViewById(R.id.flurry_footer_frame);

		answ_img1=(RemoteImageView)findViewById(R.id.answ_img1);
		answ_img2=(RemoteImageView)findViewById(R.id.answ_img2);
		answ_img3=(RemoteImageView)findViewById(R.id.answ_img3);
		answ_img4=(RemoteImageView)findViewById(R.id.answ_img4);

		answ_name1=(TextView)findViewById(R.id.answ_name1);
		answ_name2=(TextView)findViewById(R.id.answ_name2);
		answ_name3=(TextView)findViewById(R.id.answ_name3);
		answ_name4=(TextView)findViewById(R.id.answ_name4);

		listTextView.add(answ_name1);
		listTextView.add(answ_name2);
		listTextView.add(answ_name3);
		listTextView.add(answ_name4);

		listAnswerImg.add(answ_img1);
		listAnswerImg.add(answ_img2);
		listAnswerImg.add(answ_img3);
		listAnswerImg.add(answ_img4);

		// The three extras are checked one after another, not as alternatives, so an intent
		// carrying several of them runs several setup paths.
		if(getIntent().getStringExtra("gameId")!=null)
		{
			gameId=getIntent().getStringExtra("gameId");
			call_Game_object(gameId);
		}
		if(getIntent().getParcelableExtra("gameinfo")!=null)
		{
			progressDialog = ProgressDialog.show(this, "", "Loading... Creating Game",true);
			ProgressBarTimer();
			// The parcel already holds the game, so OK can start play at once without calling
			// create_game.
			game=getIntent().getParcelableExtra("gameinfo");
			gameId=game.objectId;
			FbFriendPoolString=getIntent().getStringExtra("FbFriendPoolString");

			// Clears and refills the two lists from the parcel's pool so the ids and names keep
			// the same order.
			mMutualFriendIds.clear();
			mMutualFriendName.clear();
			for(int i=0;i<game.fbFriendPool.size();i++)
			{
				mMutualFriendIds.add(game.fbFriendPool.get(i).id);
				mMutualFriendName.add(game.fbFriendPool.get(i).name);
			}



			UsersParcel user=game.user;
			UsersParcel challenger=game.challenger;
			// The size comes from rounding the converted 115 dp; if convertDpToPixel returns
			// 230.4, the URL ends in picture?width=230&height=230.
			String user_image="http://graph.facebook.com/"+user.fbId+"/picture?width="+Math.round(UIUtils.convertDpToPixel(115f, mActivity))+"&height="+Math.round(UIUtils.convertDpToPixel(115f, mActivity));
			String challenger_image="http://graph.facebook.com/"+challenger.fbId+"/picture?width="+Math.round(UIUtils.convertDpToPixel(115f, mActivity))+"&height="+Math.round(UIUtils.convertDpToPixel(115f, mActivity));
			// Swaps roles when the signed-in player is the game's challenger, so the user fields
			// always describe the person on this device and the challenger fields describe the
			// opponent.
			if(user.objectId.equals(ParseUser.getCurrentUser().getObjectId()))
			{
				userId=user.objectId;
				userName=user.name;
				userImg=user_image;
				challengerId=challenger.objectId;
				challengerName=challenger.name;
				challengerImg=challenger_image;
			}else
			{
				userId=challenger.objectId;
				userName=challenger.name;
				userImg=challenger_image;
				challengerId=user.objectId;
				challengerName=user.name;
				challengerImg=user_image;
			}
			// Without the checkgameover extra, no server check runs and the dialog closes right
			// away.
			if(getIntent().getStringExtra("checkgameover")==null)
			{
				progressDialog.dismiss();
			}else
			{
				// Fetches the game again to learn whether it ended after the parcel was built.
				ParseQuery<ParseObject> query = ParseQuery.getQuery("Game");
				query.include("userTurn");
			    query.include("user");
			    query.include("challenger");
				query.whereEqualTo("objectId", gameId);
				query.findInBackground(new FindCallback<ParseObject>()
				{
					public void done(List<ParseObject> objects, ParseException e)
					{
				    if (e == null)
				    {
				    	if (objects.size()>0)
					    {
				    		if(objects.get(0).getBoolean("isGameOver")==false)
							{
								progressDialog.dismiss();
							}else
							{
								progressDialog.dismiss();
								// The result bundle takes players and turn from the freshly
								// fetched object, but the game id from the parcel.
								GameParcel tempGameParcel=UIUtils.getGame(objects.get(0));
								Intent intent =new Intent(mActivity, ActivityGameResult.class);
								Bundle b=new Bundle();
								b.putString("userId",tempGameParcel.user.objectId);
								b.putString("challengerId",tempGameParcel.challenger.objectId);
								b.putString("gameId", game.objectId);
								b.putString("userTurnId",tempGameParcel.userTurn.objectId);
								b.putString("userName",tempGameParcel.user.name);
								b.putString("challengerName",tempGameParcel.challenger.name);
								b.putString("fbUserId",tempGameParcel.user.fbId);
								b.putString("fbChallengerID",tempGameParcel.challenger.fbId);
								b.putStringArrayList("mMutualFriendIds", (ArrayList<String>) mMutualFriendIds);
								b.putStringArrayList("mMutualFriendName", (ArrayList<String>) mMutualFriendName);

								intent.putExtra("gameResult",b);
								startActivity(intent);
								overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
								finish();
							}
					    }else
					    {
					    	// No row matches the id, so the result screen gets only the id, under
					    	// gameIdNotifi.
					    	progressDialog.dismiss();
					    	Intent intent =new Intent(mActivity, ActivityGameResult.class);
							intent.putExtra("gameIdNotifi",gameId);
							startActivity(intent);
							overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
							finish();
					    }
				    }else
				    {
				    	progressDialog.dismiss();
				    	Toast.makeText(mActivity.getApplicationContext(), e.toString(), Toast.LENGTH_LONG ).show();
				    }
				    }
				});
			}
			
			// Runs at once with the parcel data, while the game-over query may still be pending.
			setup_info();
		}

		if(getIntent().getBundleExtra("usergameinfo")!=null)
		{
			Bundle m_bundle=new Bundle();
			m_bundle=getIntent().getBundleExtra("usergameinfo");
			// Replaces both lists with the bundle's lists. game stays null on this path, so OK
			// will create the game on the server.
			mMutualFriendIds=m_bundle.getStringArrayList("selectedfriend");
			mMutualFriendName=m_bundle.getStringArrayList("selectedfriendName");

			userId=m_bundle.getString("userId");
			userImg=m_bundle.getString("userImg");
			userName=m_bundle.getString("userName");
			challengerId=m_bundle.getString("challengerId");
			challengerName=m_bundle.getString("challengerName");
			challengerImg=m_bundle.getString("challengerImg");

			setup_info();
		}

		btn_back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		btn_store.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				EasyTracker.getInstance(mActivity).set("&cd", "/GameConfirmation/coin_store_loaded");
				FlurryAgent.logEvent("/GameConfirmation/coin_store_loaded");
				Intent intent =new Intent(mActivity, ActivityStore2.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_btm, R.anim.slide_out_to_btm);
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// game is set on the parcel path and after call_Game_object succeeds; otherwise
				// the game has to be created first.
				if(game!=null)
				{
					Intent intent =new Intent(mActivity, ActivityGame.class);
					intent.putExtra("gameinfo", game);
				
					Bundle b=new Bundle();
					b.putStringArrayList("mMutualFriendIds", (ArrayList<String>) mMutualFriendIds);
					b.putStringArrayList("mMutualFriendName", (ArrayList<String>) mMutualFriendName);
					b.putString("FbFriendPoolString", FbFriendPoolString);
					intent.putExtra("mMutualFriendIdsBundle", b);
					startActivity(intent);
					overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
					// Result code 41 is set before finish so the calling activity receives it.
					setResult(41);
					finish();
				}else
				{
					create_game();
				}
			}
		});

		m_btn_resign.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// gameId is null only for a game not yet created, so there is nothing to resign on
				// the server and the screen just closes.
				if(gameId!=null)
				{
					progressDialog = ProgressDialog.show(mActivity, "", "Resigning Game",true);
					ProgressBarTimer();
					final HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("gameId", gameId);
					params.put("isResign", true);
					// Success and error are handled the same way: the dialog closes, result 41 is
					// set, and the screen finishes.
					ParseCloud.callFunctionInBackground("resignGame", params, new FunctionCallback<ParseObject>()
					{
						public void done(ParseObject positionObject, ParseException e)
						{
							if (e == null)
							{
								progressDialog.dismiss();
								setResult(41);
								finish();
				    			overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
							}else
							{
								progressDialog.dismiss();
								setResult(41);
								finish();
				    			overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
							}
						}
					});
				}else
				{
					setResult(41);
					finish();
	    			overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
				}
				
			}
		});

		// With a bare game id the pool is still empty here; call_Game_object fills the slots once
		// the game has loaded.
		setup_answers();
		
		// The ad listener is registered only for players without the isAdFree flag;
		// spaceDidReceiveAd checks the flag again.
		if(!ParseUser.getCurrentUser().getBoolean("isAdFree"))
		{
			FlurryAds.setAdListener(ActivityGameConfirmation.this);
		}
		
		
		EasyTracker.getInstance(this).set("&cd", "/start_game_loaded ");
		FlurryAgent.logEvent("/start_game_loaded ");

	}
	public void call_Game_object(String Id)
	{
		// The dialog is shown before the background query; the callback or the timer closes it.
		progressDialog = ProgressDialog.show(this, "", "Loading... Creating Game",true);
		ProgressBarTimer();
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Game");
		query.include("userTurn");
	    query.include("user");
	    query.include("challenger");
		query.whereEqualTo("objectId", Id);
		query.findInBackground(new FindCallback<ParseObject>()
		{
			public void done(List<ParseObject> objects, ParseException e)
			{
		    if (e == null)
		    {
		    	if (objects.size()>0)
			    {
		    		ParseObject gameObject=objects.get(0);
			    	// Keeps the raw JSON text of the pool so ActivityGame receives the same pool
			    	// the server stored.
			    	FbFriendPoolString = gameObject.getJSONArray("fbFriendPool").toString();
			    	game=UIUtils.getGame(gameObject);
			    	

			    	mMutualFriendIds.clear();
					mMutualFriendName.clear();
					for(int i=0;i<game.fbFriendPool.size();i++)
					{
						mMutualFriendIds.add(game.fbFriendPool.get(i).id);
						mMutualFriendName.add(game.fbFriendPool.get(i).name);
					}

			    	UsersParcel user =game.user;
			    	UsersParcel challenger =game.challenger;
			    	
			    	String user_image="http://graph.facebook.com/"+user.fbId+"/picture?width="+Math.round(UIUtils.convertDpToPixel(115f, mActivity))+"&height="+Math.round(UIUtils.convertDpToPixel(115f, mActivity));
					String challenger_image="http://graph.facebook.com/"+challenger.fbId+"/picture?width="+Math.round(UIUtils.convertDpToPixel(115f, mActivity))+"&height="+Math.round(UIUtils.convertDpToPixel(115f, mActivity));
					// Same role swap as in onCreate: user fields describe the signed-in player
					// whichever side of the game they are on.
					if(user.objectId.equals(ParseUser.getCurrentUser().getObjectId()))
					{
						userId=user.objectId;
						userName=user.name;
						userImg=user_image;
						challengerId=challenger.objectId;
						challengerName=challenger.name;
						challengerImg=challenger_image;
					}else
					{
						userId=challenger.objectId;
						userName=challenger.name;
						userImg=challenger_image;
						challengerId=user.objectId;
						challengerName=user.name;
						challengerImg=user_image;
					}
					setup_info();
					// Runs again now that the lists are filled; the call in onCreate found them
					// empty.
					setup_answers();
					progressDialog.dismiss();
					return;
				}		      
		    }else
			{
		    	// Query errors show the exception text and leave the screen open with the details
		    	// it already has.
		    	progressDialog.dismiss();
				Toast.makeText(mActivity.getApplicationContext(), e.toString(), Toast.LENGTH_LONG ).show();
			}
		    }
		});
	}

	/** Fills the answer slots from the pool entries. */
	private void setup_answers()
	{
		// There must be at most four entries, the number of slots registered in onCreate. With
		// three friends, slots 0 to 2 are filled and slot 3 keeps its layout content.
		for(int i=0;i<mMutualFriendIds.size();i++)
		{
			String img_url="http://graph.facebook.com/"+mMutualFriendIds.get(i)+"/picture?width="+Math.round(UIUtils.convertDpToPixel(70f, this))+"&height="+Math.round(UIUtils.convertDpToPixel(70f, this));
			// Clears the previous picture first, so a slot that is filled again does not show the
			// old face while the new one loads.
			listAnswerImg.get(i).setImageBitmap(null);
			listAnswerImg.get(i).setLocalURI(UltimateFriendCache.getCacheFileName(img_url));
			listAnswerImg.get(i).setRemoteURI(img_url);
			listAnswerImg.get(i).loadImage();
			listTextView.get(i).setText(UIUtils.name_truncate(mMutualFriendName.get(i)));
		}
	}

	public void setup_info()
	{
		int userCoin;
		// A player with no sumCoins value is shown 0 coins.
		if(ParseUser.getCurrentUser().getNumber("sumCoins") !=null)
		{
			userCoin=(Integer) ParseUser.getCurrentUser().getNumber("sumCoins");
		}else
		{
			userCoin=0;
		}
		user_coin.setText(Integer.toString(userCoin));
		user_name.setText(UIUtils.name_truncate(userName));
		challenger_name.setText(UIUtils.name_truncate(challengerName));
		user_Img.setImageBitmap(null);
		// Pairs the cache file name derived from the URL with the remote URL before loadImage
		// runs.
		user_Img.setLocalURI(UltimateFriendCache.getCacheFileName(userImg));
		user_Img.setRemoteURI(userImg);
		user_Img.loadImage();
		challenger_Img.setImageBitmap(null);
		challenger_Img.setLocalURI(UltimateFriendCache.getCacheFileName(challengerImg));
		challenger_Img.setRemoteURI(challengerImg);
		challenger_Img.loadImage();
	}
	public void create_game()
	{
		progressDialog = ProgressDialog.show(this, "", "Loading... Creating Game",true);
		final HashMap<String, Object> params = new HashMap<String, Object>();
	    // Sends the friend ids under fbUserIds together with both player ids; the result map is
	    // expected to hold the new Game object under "game".
	    params.put("fbUserIds", mMutualFriendIds);
	    params.put("userId", userId);
	    params.put("challengerId", challengerId);
	    ParseCloud.callFunctionInBackground("createGame", params, new FunctionCallback<HashMap<String, Object>>()
	    {
	      public void done(HashMap<String, Object> Dicobject, ParseException e)
	      {
		      if (e == null)
		      {
		    	  if(Dicobject!=null)
		    	  {
			    	  ParseObject parseGame = (ParseObject) Dicobject.get("game");
			    	  FbFriendPoolString = parseGame.getJSONArray("fbFriendPool").toString();
			    	  // Converts the returned object once and forwards it the same way the OK
			    	  // button does for an existing game.
			    	  game=UIUtils.getGame(parseGame);
			    	  Intent intent =new Intent(mActivity, ActivityGame.class);
							intent.putExtra("gameinfo", game);
						
							Bundle b=new Bundle();
							b.putStringArrayList("mMutualFriendIds", (ArrayList<String>) mMutualFriendIds);
							b.putStringArrayList("mMutualFriendName", (ArrayList<String>) mMutualFriendName);
							b.putString("FbFriendPoolString", FbFriendPoolString);
							intent.putExtra("mMutualFriendIdsBundle", b);
							progressDialog.dismiss();
							startActivity(intent);
							overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
							setResult(41);
							finish();
		    	  }
		      }else
		      {
		    	  progressDialog.dismiss();
		    	  // On failure the screen stays open with the same selections, so the player can
		    	  // press OK again.
		    	  Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		      }
	      }
	    });
	}

	@Override
	protected void onResume()
	{
		super.onResume();  
		
		// Refreshes the coin label on every resume, for example after returning from the store
		// opened by btn_store.
		if(ParseUser.getCurrentUser().getNumber("sumCoins") !=null)
		{
			user_coin.setText(ParseUser.getCurrentUser().getNumber("sumCoins").toString());
		}
		// The first resume follows onStart, which already fetched the ad
		if(runResumeAd)
		{
      	// On later resumes the ad session is restarted, then the banner is fetched and shown
      	// straight away, but only for players without isAdFree.
      	if(!ParseUser.getCurrentUser().getBoolean("isAdFree"))
      	{
      		FlurryAds.setAdListener(ActivityGameConfirmation.this);
      		FlurryAgent.onStartSession(ActivityGameConfirmation.this,"YOUR_FLURRY_API_KEY");
      		FlurryAds.fetchAd(ActivityGameConfirmation.this, "ultimate_android", flurry_footer, FlurryAdSize.BANNER_BOTTOM);
    		FlurryAds.displayAd(ActivityGameConfirmation.this, "ultimate_android", flurry_footer);
      	}
		}else
		{
			runResumeAd=true;
		}
	}
	@Override
	public void onBackPressed()
	{  
		// Result 41 is set before the default back handling finishes the activity.
		setResult(41);

		super.onBackPressed();
		overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		// Fetches the footer banner on every start; display is left to spaceDidReceiveAd.
		FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
		FlurryAds.fetchAd(this, "ultimate_android", flurry_footer, FlurryAdSize.BANNER_BOTTOM);
		// Analytics tracking is started here and stopped in onStop, so the two calls stay paired
		// with the visible lifetime.
		EasyTracker.getInstance(this).activityStart(this);  
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); 
		// Ends the Flurry session opened in onStart.
		FlurryAgent.onEndSession(this);
	}
	@Override
	public boolean shouldDisplayAd(String arg0, FlurryAdType arg1) {
		// Allows every ad that was fetched to be shown.
		return true;
	}
	@Override
	public void spaceDidFailToReceiveAd(String arg0) {
		
	}
	@Override
	public void spaceDidReceiveAd(String arg0) {
		// Shows the received banner only when the player is not ad-free, even though onStart
		// fetched one regardless.
		if(!ParseUser.getCurrentUser().getBoolean("isAdFree"))
		{
			FlurryAds.displayAd(ActivityGameConfirmation.this, "ultimate_android", flurry_footer);
		}
		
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
	public void onRenderFailed(String arg0) {
		
	}
	@Override
	public void onVideoCompleted(String arg0) {
		
	}
	/**
	 * Cancels any timeout pending on the current handler, then posts a fresh one, so only the
	 * newest dialog timer remains.
	 */
	public void ProgressBarTimer()
	{
		m_handler.removeCallbacks(m_runnable);
		m_handler = new Handler();
		// After Constants.timer_progress milliseconds, m_runnable dismisses the dialog that
		// progressDialog refers to at that moment.
		m_handler.postDelayed(m_runnable, Constants.timer_progress); 
	}
}
