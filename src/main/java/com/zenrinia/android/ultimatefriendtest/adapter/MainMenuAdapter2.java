/*
 * Feeds a ListView of the player's games, grouped under placeholder title rows, using four row
 * layouts. getItemViewType sorts each ParseObject into a title row, a game where the current user
 * moves next, a game waiting on the opponent, or a finished game. getView inflates the matching
 * layout only when no recycled view is given and caches its child views in a Holder stored as the
 * view's tag. Each game row then shows the opponent's name and photo, up to four friend-pool
 * photos, an unread badge and a relative "last played" time built by convert_sec_to_time. Tapping
 * a row opens ActivityGameConfirmation for your-turn games and ActivityGameResult for the rest,
 * while the nudge button calls a Parse cloud function.
 */
package com.zenrinia.android.ultimatefriendtest.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinia.android.ultimatefriendtest.ActivityGameConfirmation;
import com.zenrinia.android.ultimatefriendtest.ActivityGameResult;
import com.zenrinia.android.ultimatefriendtest.ActivityMain3;
import com.zenrinia.android.ultimatefriendtest.R;
import com.zenrinia.android.ultimatefriendtest.datastructure.FbFriendPoolParcel;
import com.zenrinia.android.ultimatefriendtest.datastructure.GameParcel;
import com.zenrinia.android.ultimatefriendtest.datastructure.UsersParcel;
import com.zenrinia.android.util.RemoteImageView;
import com.zenrinia.android.util.UIUtils;
import com.zenrinia.android.util.UltimateFriendCache;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Items are Parse game objects; title rows are ordinary items whose object id is one of three
 * fixed placeholder strings.
 */
public class MainMenuAdapter2 extends ArrayAdapter<ParseObject> {

	/**
	 * Object id of the Parse user logged in when the adapter was built; view types compare against
	 * it.
	 */
	private String user_id;
	private LayoutInflater mInflater = null;
	
	/**
	 * Same list the superclass adapts, so items added or removed through the adapter show up here
	 * too.
	 */
	private ArrayList<ParseObject> mTurnList;
	/**
	 * Scratch list reused by every getView call to loop over the four friend-pool image views of
	 * the row being bound.
	 */
	private ArrayList<RemoteImageView> mRemoteImageList;
	private ActivityMain3 mActivity;		
	/**
	 * One field shared by all rows, so it holds whichever nudge dialog was opened last.
	 */
	public Dialog progressDialog;
	private String FbFriendPoolString;
	private Context mContext;
	/**
	 * Scratch lists filled again on every bind; after getView returns they hold only the last
	 * bound row's pool.
	 */
	private List<String> mMutualFriendIds;
	private List<String> mMutualFriendName;
	
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_YOUR_TURN = 1;
	private static final int TYPE_THEIR_TURN = 2;
	private static final int TYPE_GAME_OVER = 3;
	/**
	 * Android requires every value from getItemViewType to be below getViewTypeCount, so this must
	 * stay one above the highest type.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_GAME_OVER + 1;
	
    public MainMenuAdapter2(Context context, int textViewResourceId,
    		List<ParseObject> objects) {
        super(context, textViewResourceId, objects);
        // The cast means callers must pass an ArrayList, or construction fails with a
        // ClassCastException.
        mTurnList = (ArrayList<ParseObject>) objects;
        mContext = context;
        // Read once, so a later change of logged-in user is not reflected in view types until a
        // new adapter is built.
        user_id = ParseUser.getCurrentUser().getObjectId();
        
        mRemoteImageList = new ArrayList<RemoteImageView>();
        mInflater = LayoutInflater.from(mContext);
        
        // The context must be an ActivityMain3; it is used to start activities, show dialogs and
        // toasts, and convert dp sizes.
        mActivity = (ActivityMain3) context;
        
        mMutualFriendIds = new ArrayList<String>();
        mMutualFriendName = new ArrayList<String>();	
     
    }
    
    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }
    
    @Override
    public int getItemViewType(int position) {
		// All three reads happen before the title check, so title placeholders must also carry a
		// userTurn pointer.
		String game_object_id = mTurnList.get(position).getObjectId();
		String userTurn = mTurnList.get(position).getParseObject("userTurn").getObjectId();
		Boolean isGameOver = mTurnList.get(position).getBoolean("isGameOver");
        
        // title list
        if (game_object_id.equals("yourTurnTitle") || game_object_id.equals("theirTurnTitle") || game_object_id.equals("gameOverTitle")) {
        	return TYPE_TITLE;
        } else {
        	// For example, a game whose userTurn is the current user and isGameOver is false gets
        	// TYPE_YOUR_TURN; once isGameOver is true it gets TYPE_GAME_OVER whoever's turn it
        	// was.
        	if (user_id.equals(userTurn) && !isGameOver ) { // your turn
        		return TYPE_YOUR_TURN;
        	} else if (!user_id.equals(userTurn) && !isGameOver) { // their turn
        		return TYPE_THEIR_TURN;
        	} else { // game over, show last game result
        		return TYPE_GAME_OVER;
        	}
        } 
    }
	
	 /**
     * This is a ViewHolder pattern. By using this patter
     * we created a Holder class so that it contains all the data objects to be displayed in each ListView row.
     * This avoids having to call findViewById() more
     * than once on each Holder object, thereby improving efficiency and performance when scrolling.
     * Creating a holder and saving it in the tag of the View object to which it is associated
     * allows multiple calls to findViewById() to be avoided for views that are already inflated.
     */
    
    private class Holder {
    	/**
    	 * Each layout fills only its own fields: turn_title and title_avoid_clickable are set for
    	 * title rows only, nudge_btn for their-turn rows only, and the rest for the three game
    	 * layouts.
    	 */
    	private TextView t_user_name;
    	private RemoteImageView t_profile_img, t_mf_img1, t_mf_img2, t_mf_img3, t_mf_img4;
    	private TextView lastplay;
    	private ImageView t_action_icon;
    	private TextView unread_message; 
    	private View t_row;
    	private View nudge_btn;
    	private TextView turn_title;
    	private View title_avoid_clickable;
    }
    
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
    	final Holder mHolder;
    	// The type is worked out before recycling, and because ListView hands back only views of
    	// the same type, a reused view's Holder always has the fields this type needs.
    	int item_type = getItemViewType(position);
    	
        if (convertView == null) {
        	mHolder = new Holder();
        	
        	switch (item_type) {
    		case TYPE_TITLE :
    	         convertView = mInflater.inflate(R.layout.your_their_turn_row, parent, false); // title
    	         mHolder.turn_title  = (TextView) convertView.findViewById(R.id.turn_title);
    	         mHolder.title_avoid_clickable = (View) convertView.findViewById(R.id.title_avoid_clickable);
    			break;
    		case TYPE_YOUR_TURN :
    		     convertView = mInflater.inflate(R.layout.your_turn_row, parent, false); // yourturn     
    		     mHolder.t_profile_img = (RemoteImageView) convertView.findViewById(R.id.t_profile_img);
    	         mHolder.t_user_name  = (TextView) convertView.findViewById(R.id.t_user_name);
    	         mHolder.t_action_icon = (ImageView) convertView.findViewById(R.id.t_action_icon);
    	         mHolder.t_row = convertView.findViewById(R.id.t_row);
    	         mHolder.t_mf_img1 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img1);
    	         mHolder.t_mf_img2 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img2);
    	         mHolder.t_mf_img3 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img3);
    	         mHolder.t_mf_img4 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img4);
    	         mHolder.lastplay = (TextView) convertView.findViewById(R.id.lastplay);
    	         mHolder.unread_message = (TextView) convertView.findViewById(R.id.unread_message);     
    			break;
    		case TYPE_THEIR_TURN:
    	         convertView = mInflater.inflate(R.layout.their_turn_row, parent, false); // theirturn
    	         mHolder.t_profile_img = (RemoteImageView) convertView.findViewById(R.id.t_profile_img);
    	         mHolder.t_user_name  = (TextView) convertView.findViewById(R.id.t_user_name);
    	         mHolder.t_action_icon = (ImageView) convertView.findViewById(R.id.t_action_icon);
    	         mHolder.t_row = convertView.findViewById(R.id.t_row);
    	         mHolder.nudge_btn = (View)convertView.findViewById(R.id.nudge_btn);
    	         mHolder.t_mf_img1 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img1);
    	         mHolder.t_mf_img2 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img2);
    	         mHolder.t_mf_img3 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img3);
    	         mHolder.t_mf_img4 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img4);
    	         mHolder.lastplay = (TextView) convertView.findViewById(R.id.lastplay);
    	         mHolder.unread_message = (TextView) convertView.findViewById(R.id.unread_message);
    			break;
    		case TYPE_GAME_OVER :
    	         convertView = mInflater.inflate(R.layout.game_over_row, parent, false); // Game Over
    	         mHolder.t_profile_img = (RemoteImageView) convertView.findViewById(R.id.t_profile_img);
    	         mHolder.t_user_name  = (TextView) convertView.findViewById(R.id.t_user_name);
    	         mHolder.t_action_icon = (ImageView) convertView.findViewById(R.id.t_action_icon);
    	         mHolder.t_row = convertView.findViewById(R.id.t_row);
    	         mHolder.t_mf_img1 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img1);
    	         mHolder.t_mf_img2 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img2);
    	         mHolder.t_mf_img3 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img3);
    	         mHolder.t_mf_img4 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img4);
    	         mHolder.lastplay = (TextView) convertView.findViewById(R.id.lastplay);
    	         mHolder.unread_message = (TextView) convertView.findViewById(R.id.unread_message);
    			break;
    		}
        	
        	// Storing the Holder on the view lets later calls with this convertView skip inflation
        	// and findViewById.
        	convertView.setTag(mHolder);
        } else {
        	mHolder = (Holder)convertView.getTag();
        }
        
        final ParseObject mTurn = mTurnList.get(position);
        
        if (item_type == TYPE_TITLE) {
        	// show title
        	if (mTurn.getObjectId().equals("yourTurnTitle")) { // yourTurn
        		mHolder.turn_title.setText("Your Turn");
        	} else if (mTurn.getObjectId().equals("theirTurnTitle")) { // theirTurn
        		mHolder.turn_title.setText("Their Turn");
        	} else { // gameOver
        		mHolder.turn_title.setText("Game Over");
        	}
        	
        	// put here so that holder can use the obj. 
        	mHolder.title_avoid_clickable.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			// do nothing, only consumes clicks on the title row
        		}
        	});
        	
        } else {
        	// show list 
        	ParseObject mUserObject = mTurn.getParseObject("user");
    		// Whichever of user and challenger is not the current user is the opponent; for
    		// example, if "user" is the current user, the challenger's fbId and name are shown.
    		ParseObject mChllengerObject = mTurn.getParseObject("challenger");
    		    		
    		String fbid;
    		String name;
    		// opponent display name
    		if (mUserObject.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
    			// use challenger as name
    			fbid = mChllengerObject.getString("fbId");
    			name = mChllengerObject.getString("name");
    		} else {
    			// use user as name
    			fbid = mUserObject.getString("fbId");
    			name = mUserObject.getString("name");
    		}
    		
    		/************************************************************************/
    		/*********************Show Profile image of the Opponent*****************/
    		/************************************************************************/
    		    		
    		String profile_img = "";
    			
    		// Builds the opponent's Graph API picture URL, which also serves as the cache key
    		// passed to UltimateFriendCache.
    		profile_img = "https://graph.facebook.com/" + fbid + "/picture?";
    		// 70 dp converted to pixels and rounded, used for both sides; if the conversion
    		// returns 140.0 the query ends "width=140&height=140".
    		profile_img += "width=" + Math.round(UIUtils.convertDpToPixel(70, mActivity)) + "&height=" + Math.round(UIUtils.convertDpToPixel(70, mActivity));
    		// Loading is skipped only when the view's tags say this exact URL is already loaded,
    		// so a recycled view showing another player's photo is always cleared and reloaded.
    		if (mHolder.t_profile_img.getTag(R.id.image_loaded) == null || mHolder.t_profile_img.getTag(R.id.image_url) == null ||
    				!mHolder.t_profile_img.getTag(R.id.image_loaded).equals(true) || !mHolder.t_profile_img.getTag(R.id.image_url).equals(profile_img)) {
    			if ( mHolder.t_profile_img.equals("") ) {
    				mHolder.t_profile_img.setTag(R.id.image_url, "");
    				mHolder.t_profile_img.setTag(R.id.image_loaded, false);
    				mHolder.t_profile_img.setImageBitmap(null);
    			} else {
    				// The bitmap is cleared first so a recycled view does not show the previous
    				// row's photo while the new one loads.
    				mHolder.t_profile_img.setImageBitmap(null);
    				mHolder.t_profile_img.setLocalURI(UltimateFriendCache.getCacheFileName(profile_img));
    				mHolder.t_profile_img.setRemoteURI(profile_img);
    				mHolder.t_profile_img.loadImage();
    			}
    		}
    		
        	/************************************************************************/
        	/****************************Show Name of the Opponent*******************/
        	/************************************************************************/
    		
    		mHolder.t_user_name.setText(name);
    		
    		/************************************************************************************/
    		/*********************************Show mutual friend profile pic*********************/
    		/***********************************************************************************/
        	
    		// 1st -> fbFriendPool 
    		JSONArray jsonFbFriendPool =  mTurn.getJSONArray("fbFriendPool");
    		// Refilled on each bind with this row's four image views so the loop below can address
    		// them by index 0 to 3.
    		mRemoteImageList.clear();
            mRemoteImageList.add(mHolder.t_mf_img1);
            mRemoteImageList.add(mHolder.t_mf_img2);
            mRemoteImageList.add(mHolder.t_mf_img3);
            mRemoteImageList.add(mHolder.t_mf_img4);

            String fbpoolfrenImg;
            mMutualFriendIds.clear();
    		mMutualFriendName.clear();
            // Always runs four times whatever the pool size; if the pool has only two entries,
            // getJSONObject throws for indexes 2 and 3, the id stays empty and those slots are
            // blanked.
            for (int i=0; i < mRemoteImageList.size(); i++) {        
            	String fbPoolfrenId = "";
            	String fbPoolfrenName = "";
            	try {
            		fbPoolfrenId = jsonFbFriendPool.getJSONObject(i).getString("id");       	    
        			fbPoolfrenName = jsonFbFriendPool.getJSONObject(i).getString("name");
            	} catch (JSONException e1) {
					e1.printStackTrace();
				}
            
            	mMutualFriendIds.add(fbPoolfrenId);
            	mMutualFriendName.add(fbPoolfrenName);
            
            	// Same URL scheme as the profile image, so the same cache and tag check decide
            	// whether a reload is needed.
            	fbpoolfrenImg = "http://graph.facebook.com/" + fbPoolfrenId + "/picture?";
        		fbpoolfrenImg += "width=" + Math.round(UIUtils.convertDpToPixel(70, mActivity)) + "&height=" + Math.round(UIUtils.convertDpToPixel(70, mActivity));
        		if (mRemoteImageList.get(i).getTag(R.id.image_loaded) == null || mRemoteImageList.get(i).getTag(R.id.image_url) == null ||
        				!mRemoteImageList.get(i).getTag(R.id.image_loaded).equals(true) || !mRemoteImageList.get(i).getTag(R.id.image_url).equals(fbpoolfrenImg)) {
        			// An empty id marks a missing pool entry: tags are reset so a later bind with
        			// a real friend will load, and the image is cleared.
        			if ( fbPoolfrenId.equals("") ) {
        				mRemoteImageList.get(i).setTag(R.id.image_url, "");
        				mRemoteImageList.get(i).setTag(R.id.image_loaded, false);
        				mRemoteImageList.get(i).setImageBitmap(null);
        			} else {
        				mRemoteImageList.get(i).setImageBitmap(null);
        				mRemoteImageList.get(i).setLocalURI(UltimateFriendCache.getCacheFileName(fbpoolfrenImg));
        				mRemoteImageList.get(i).setRemoteURI(fbpoolfrenImg);
        				mRemoteImageList.get(i).loadImage();
        			}
        		}	            
            }
        
        	// The badge shows only when the stored count is nonzero; otherwise it is removed from
        	// the layout.
        	if ( mTurn.getInt("unreadMsg") != 0) {
        		Integer unreadMsg = mTurn.getInt("unreadMsg");
    			mHolder.unread_message.setText(unreadMsg.toString());
    			mHolder.unread_message.setVisibility(View.VISIBLE);
        	} else {
        		mHolder.unread_message.setVisibility(View.GONE);
        	}
        
        	
        	/** show the last updated time to ui **/
    		if ( item_type == TYPE_YOUR_TURN ) {
    			
    			long curMillis = new Date().getTime(); 		// Gets current time
            	long gameMillis = mTurn.getUpdatedAt().getTime(); 		// Get Last Updated Time
            	// Elapsed milliseconds divided by 1000 and truncated; for example, 7,250,900 ms
            	// gives 7250 s, shown as "2 hours ago".
            	int timeSecond = (int) ( (curMillis-gameMillis) / 1000 ); // time in WHOLE seconds
            	String stringTime = "Last Played: " + convert_sec_to_time(timeSecond); 
            	mHolder.lastplay.setText(stringTime);
    	        // This handler is the only row click for your-turn games, because the method
    	        // returns below before the shared handler further down is attached.
    	        mHolder.t_row.setOnClickListener(new View.OnClickListener() {
    	        	public void onClick(View v) {    	                   	
    	            	
    	        		// The pool is passed as its raw JSON string, next to the game built by
    	        		// UIUtils.getGame.
    	        		FbFriendPoolString = mTurn.getJSONArray("fbFriendPool").toString();
    	        		Intent intent = new Intent(mActivity, ActivityGameConfirmation.class);
    					intent.putExtra("gameinfo", UIUtils.getGame(mTurn));
    					intent.putExtra("FbFriendPoolString", FbFriendPoolString);
    					mActivity.startActivity(intent);
    					mActivity.overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);	    	        		
    	                
    	            }
    	        });	
    	        
    	        // Early return keeps the game-result click handler below from replacing this one.
    	        return convertView;

    		} else if (item_type == TYPE_THEIR_TURN) {
    			
    			long curMillis = new Date().getTime(); 		// Gets current time
            	long gameMillis = mTurn.getUpdatedAt().getTime(); 		// Get Last Updated Time
            	int timeSecond = (int) ( (curMillis-gameMillis) / 1000 ); // time in WHOLE seconds
            	String stringTime = "Last Played: " + convert_sec_to_time(timeSecond); 
            	mHolder.lastplay.setText(stringTime);
    				    			
            	// A new handler is attached on every bind, so a recycled button always nudges the
            	// game now shown in its row.
            	mHolder.nudge_btn.setOnClickListener(new View.OnClickListener() {
    	    		
    	    		public void onClick(View v) {  		       		
    		    			
    		    		/** GATracking **/
    					EasyTracker easyTracker = EasyTracker.getInstance(mActivity);
    				    easyTracker.set("&cd", "/send_nudge/" + mTurn.getObjectId() );
    				    /** FluryTracking **/
    					Map<String, String> fluparams = new HashMap<String, String>();
    					fluparams.put("userId", mTurn.getObjectId());
    					FlurryAgent.logEvent("/send_nudge/" + fluparams);      				
    						    		    		    			
    		    		// The blocking dialog is shown before the background call and is dismissed
    		    		// in both branches of the callback.
    		    		progressDialog = ProgressDialog.show(mActivity, "", 
    		                    "Nudging...", true);
    		    						    			  
    					HashMap<String, Object> params = new HashMap<String, Object>();
    					// The current user nudges; the other player receives it.
    					String me = ParseUser.getCurrentUser().getObjectId();
    					params.put("userId", mTurn.get("userId"));
    					params.put("challengerId", mTurn.get("challengerId"));
    					params.put("senderUserId", me);
    					// The receiver is whichever of userId and challengerId is not the sender;
    					// for example, if the current user equals userId, the challenger gets the
    					// nudge.
    					params.put("receiverUserId", me.equals(mTurn.get("userId")) ? mTurn.get("challengerId") : mTurn.get("userId"));
    					params.put("gameId", mTurn.getObjectId());
    					params.put("type", "nudge");
    							
    					ParseCloud.callFunctionInBackground("nudgePlayer", params, new FunctionCallback<Object>() {
    								public void done(Object object, ParseException e) {
    							        // On success the dialog just closes; on failure the
    							        // exception text is shown in a long toast.
    							        if (e == null) {
    							           progressDialog.dismiss();
    							        } else {
    							           progressDialog.dismiss();
    							           Toast.makeText(mActivity, e.toString(), Toast.LENGTH_LONG).show();
    							        }
    							   }
    						});    		    		
    	    		}
    	    });	
    		
    		} else if (item_type == TYPE_GAME_OVER) {
    			
    			 // Made visible again because a recycled game-over view may have been hidden by an
    			 // earlier bind with no date.
    			 mHolder.lastplay.setVisibility(View.VISIBLE);
    			
    			 long curMillis = new Date().getTime();  // Gets current time
    			 
            	 // Finished games use the stored lastUpdated date, not the object's updatedAt, and
            	 // hide the time when that field is missing.
            	 Date gamedate = mTurn.getDate("lastUpdated");
            	 if ( gamedate != null ) {
            		 long gameMillis = gamedate.getTime();  // Get Last Updated Time
            		 int timeSecond = (int) ( (curMillis-gameMillis) / 1000 ); // time in WHOLE seconds
            		 String stringTime = "Last Played: " + convert_sec_to_time(timeSecond); 
            		 mHolder.lastplay.setText(stringTime);
            	 } else {
            		 mHolder.lastplay.setVisibility(View.INVISIBLE);
            	 }
            	            	
            	 // The null check comes first so a game with no winner stored just hides the icon;
            	 // the icon shows only when the current user won.
            	 if ( mTurn.getString("winnerUserId") != null && mTurn.getString("winnerUserId").equals(ParseUser.getCurrentUser().getObjectId()) ) {
    				mHolder.t_action_icon.setVisibility(View.VISIBLE);
    			} else {
    				mHolder.t_action_icon.setVisibility(View.GONE);
    			}
    		}    			
    		
    		// Reached only for their-turn and finished games, since your-turn rows returned above.
    		mHolder.t_row.setOnClickListener(new View.OnClickListener() {
	        	
	        	public void onClick(View v) {
	 
	            	ParseObject parseGame = mTurn;
	            	GameParcel game  = new GameParcel();
	        		   
            		JSONArray jsonFbFriendPool =  parseGame.getJSONArray("fbFriendPool");
            		Gson gson = new Gson();            			        		
            		// Gson turns the pool JSON into a list of FbFriendPoolParcel so ids and names
            		// can be copied into string lists for the Bundle.
            		ArrayList<FbFriendPoolParcel> mFbFriendPoolParcel =  (ArrayList<FbFriendPoolParcel>) gson.fromJson(jsonFbFriendPool.toString(), new TypeToken<ArrayList<FbFriendPoolParcel>>(){}.getType());        			
        	
        	    	UsersParcel challenger = new UsersParcel();
        	    	UsersParcel user = new UsersParcel();
        	    	UsersParcel userTurn = new UsersParcel();
        	    	
        			challenger.objectId = parseGame.getParseObject("challenger").getObjectId();
        			challenger.fbId = parseGame.getParseObject("challenger").getString("fbId");
        			challenger.name = parseGame.getParseObject("challenger").getString("name"); 
        			        			
        			user.objectId = parseGame.getParseObject("user").getObjectId();
        			user.fbId = parseGame.getParseObject("user").getString("fbId");
        			user.name  = parseGame.getParseObject("user").getString("name"); 
        			        			
        			userTurn.objectId = parseGame.getParseObject("userTurn").getObjectId();
        			        			
        			game.objectId = parseGame.getObjectId();
        			        			
        			List<String> tMutualFriendIds = new ArrayList<String>();
        			List<String> tMutualFriendName = new ArrayList<String>();
        			// Unlike the fixed four slots shown in the row, this copies every pool entry,
        			// whatever the count.
        			for (int i=0; i < mFbFriendPoolParcel.size(); i++) {
        				tMutualFriendIds.add(mFbFriendPoolParcel.get(i).id);
        				tMutualFriendName.add(mFbFriendPoolParcel.get(i).name);
        			}
        			
        			// All values are packed into one Bundle sent under the "gameResult" extra
        			// instead of as separate extras.
        			Intent intent = new Intent(mActivity, ActivityGameResult.class);							        			
        			Bundle args = new Bundle();
        			args.putString("userId", user.objectId);
        			args.putString("challengerId", challenger.objectId);
        			args.putString("gameId", game.objectId);
        		
        			args.putString("userTurnId", userTurn.objectId);
        			args.putString("userName", user.name);
        			args.putString("challengerName", challenger.name);
        			args.putString("fbUserId", user.fbId);
        			args.putString("fbChallengerID", challenger.fbId);
			
        			args.putStringArrayList("mMutualFriendIds", (ArrayList<String>) tMutualFriendIds);
        			args.putStringArrayList("mMutualFriendName", (ArrayList<String>) tMutualFriendName);
        			Log.i("message", "message " + tMutualFriendIds.toString() );
        			Log.i("message", "message " + tMutualFriendName.toString() );        			
                
        			intent.putExtra("gameResult", args);			
        			mActivity.startActivity(intent);
        			mActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	            }
			});	
			    	
			return convertView;
        }
        // Reached only by title rows, which skip all game binding.
        return convertView;
    }
               
    /**
     * Picks the largest unit that fits and truncates; for example, 90 gives "1 minute ago", 7200
     * gives "2 hours ago", 1,000,000 gives "1 week ago" and 20,000,000 gives "7 months ago".
     */
    private String convert_sec_to_time(int sec) {
		 
		 String stringTime = "";
		 
		 Integer timeElapsed = sec;
		 if(timeElapsed < 60) {
			 // Only values above 1 get the plural, so 0 gives "0 second ago"; negative input also
			 // lands in this branch.
			 if (timeElapsed > 1) 
     			stringTime = timeElapsed.toString() + " seconds ago";
     		else
     			stringTime = timeElapsed.toString() + " second ago";
     	} else if(timeElapsed < 3600) { // 60 minutes
     		timeElapsed = timeElapsed /60;
     		if (timeElapsed > 1) 
     			stringTime = timeElapsed.toString() + " minutes ago";
     		else
     			stringTime = timeElapsed.toString() + " minute ago";
     	} else if (timeElapsed < 86400 ) { // 24 hours
     		timeElapsed = timeElapsed  / 60 /60;
     		if (timeElapsed > 1) 
     			stringTime = timeElapsed.toString() + " hours ago";
     		else
     			stringTime = timeElapsed.toString() + " hour ago";
     	} else if (timeElapsed < 604800 ) { // 7 days
     		timeElapsed = timeElapsed  / 60 /60 /24;
     		if (timeElapsed > 1) 
     			stringTime = timeElapsed.toString() + " days ago";
     		else
     			stringTime = timeElapsed.toString() + " day ago";
        } else if (timeElapsed < 18144000 ) { // 30 weeks
        		timeElapsed = timeElapsed  / 60 /60 /24 / 7;
        		if (timeElapsed > 1) 
        			stringTime = timeElapsed.toString() + " weeks ago";
        		else
        			stringTime = timeElapsed.toString() + " week ago";
     	} else if (timeElapsed < 31536000 ) { // 365 days
     		// Months are counted as 30 days: 20,000,000 / 2,592,000 truncates to 7.
     		timeElapsed = timeElapsed  / 60 /60 /24 / 30;
     		if (timeElapsed > 1) 
     			stringTime = timeElapsed.toString() + " months ago";
     		else
     			stringTime = timeElapsed.toString() + " month ago";
     	} else {
     		// Years are 365 days, so 40,000,000 seconds gives "1 year ago".
     		timeElapsed = timeElapsed  / 60 /60 /24 / 365;
     		if (timeElapsed > 1) 
     			stringTime = timeElapsed.toString() + " years ago";
     		else
     			stringTime = timeElapsed.toString() + " year ago";
		 }
      	return stringTime;
	 }
    
	 /**
	  * Asks the "getUnreadMessagesCount" cloud function about one game and shows the number of
	  * entries it returns in the given badge.
	  */
	 private void get_unread_message(String gameId, final TextView unreadMessage) {    	 
		 HashMap<String, Object> params = new HashMap<String, Object>();
		 params.put("gameIds", gameId);
		 ParseCloud.callFunctionInBackground("getUnreadMessagesCount", params, new FunctionCallback<List<Object>>() {
			public void done(List<Object> result, ParseException e) {
				// The badge shows the length of the returned list, not a count field inside it; an
				// empty list hides the badge.
				JSONArray object = new JSONArray(result);
				if (e == null) {
					if (object.length() > 0) {
						unreadMessage.setText(String.valueOf(object.length()));
						unreadMessage.setVisibility(View.VISIBLE);
						// Asks the list to rebind after the view changes in the background
						// callback; failures only show a toast and leave the badge as it was.
						notifyDataSetChanged();
					} else {
						unreadMessage.setVisibility(View.GONE);
						notifyDataSetChanged();
					}
				} else {
					Toast.makeText(mActivity, e.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});    
	}
}
