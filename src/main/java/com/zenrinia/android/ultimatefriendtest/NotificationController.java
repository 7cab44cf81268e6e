/*
 * Turns push broadcasts carrying a JSON payload in the com.parse.Data extra into local
 * notifications that open a game screen. After logging every top-level key, it reads
 * metadata.type, metadata.title and the game id stored under metadata.metadata. For completeRound
 * and nudge it first fetches the Game object in the background and builds the confirmation-screen
 * intent from it; for gameOver and message it builds the result-screen intent straight from the
 * id. Any other type produces no notification, and a missing or malformed field is logged and
 * dropped.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenrinia.android.util.NotificationHelper;
import com.zenrinia.android.util.UIUtils;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationController extends BroadcastReceiver {
	private static final String TAG = "MyCustomReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			
			// A missing key or bad JSON here or below throws JSONException, caught at the end so
			// no notification is made.
			JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));

			NotificationHelper mNotificationHelper = new NotificationHelper();

			Log.d(TAG, "got action " + action + " with:");
			Iterator<String> itr = json.keys();
			while (itr.hasNext()) {
				String key = itr.next();
				Log.d(TAG, "..." + key + " => " + json.getString(key));
			}

			JSONObject metaData = json.getJSONObject("metadata");
			
			// The title is used as both the notification's title and its text in every branch.
			String type = metaData.getString("type");
			String title = metaData.getString("title");

			
			if (type.equals("completeRound")||type.equals("nudge")){
				
				String gameId;
				// The game id sits under a nested key that is also named metadata.
				gameId = metaData.getString("metadata");
				
				if (type.equals("completeRound")){
					EasyTracker.getInstance(context).set("&cd", "/notifications/complete_round/start_game_loaded/" + gameId);  
				    //Flurry EVENT TRACKING
				    Map<String, String> fluparams = new HashMap<String, String>();
				    fluparams.put("gameId", gameId);
					FlurryAgent.logEvent("/notifications/complete_round/start_game_loaded/" + fluparams);
				} else if (type.equals("nudge")){
					EasyTracker.getInstance(context).set("&cd", "/notifications/nudge/start_game_loaded/" + gameId);  
				    //Flurry EVENT TRACKING
				    Map<String, String> fluparams = new HashMap<String, String>();
				    fluparams.put("gameId", gameId);
					FlurryAgent.logEvent("/notifications/nudge/start_game_loaded/" + fluparams);
				}
				
				// Looks the game up by objectId and includes the userTurn, user and challenger
				// pointers so those related objects arrive with it.
				ParseQuery<ParseObject> query = ParseQuery.getQuery("Game");
				query.include("userTurn");
				query.include("user");
				query.include("challenger");
				query.whereEqualTo("objectId", gameId);
				query.orderByAscending("updatedAt");
				// Keeps the receiver alive until the query has answered and the notification is up.
				final PendingResult pending = goAsync();
				query.findInBackground(new FindCallback<ParseObject>() {
					public void done(List<ParseObject> games, ParseException e) {
						// A failed query or no match posts no notification; the first match
						// supplies the friend pool as JSON text and the game extra for the
						// confirmation screen.
						if (e == null && games.size() > 0) {

							ParseObject game = games.get(0);
							String FbFriendPoolString = game.getJSONArray("fbFriendPool").toString();
							
							Intent mIntent = new Intent(context, ActivityGameConfirmation.class);
							mIntent.putExtra("gameinfo", UIUtils.getGame(game));
							mIntent.putExtra("FbFriendPoolString", FbFriendPoolString);
							mIntent.putExtra("checkgameover", "checkgameover");
							// NEW_TASK is needed because the intent is started from a receiver
							// context rather than from an activity.
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mNotificationHelper.createNotification(context,
									mIntent, R.drawable.app_logo, title, title);
						}
						// Reached on every query outcome, releasing the broadcast that goAsync
						// held open.
						pending.finish();
					}
				});
			}
			else if(type.equals("gameOver")||type.equals("message")){
				String gameId = metaData.getString("metadata");

				if (type.equals("gameOver")){
					EasyTracker.getInstance(context).set("&cd", "/notifications/game_results_loaded/" + gameId);  
				    //Flurry EVENT TRACKING
				    Map<String, String> fluparams = new HashMap<String, String>();
				    fluparams.put("gameId", gameId);
					FlurryAgent.logEvent("/notifications/game_results_loaded/" + fluparams);
				} else if (type.equals("message")){
					EasyTracker.getInstance(context).set("&cd", "/notifications/game_chat_loaded/" + gameId);  
				    //Flurry EVENT TRACKING
				    Map<String, String> fluparams = new HashMap<String, String>();
				    fluparams.put("gameId", gameId);
					FlurryAgent.logEvent("/notifications/game_chat_loaded/" + fluparams);
				}
					
				Intent mIntent = new Intent(context, ActivityGameResult.class);
				mIntent.putExtra("gameIdNotifi", gameId);
				// Only message pushes carry the openMessage flag; gameOver opens the same screen
				// without it.
				if(type.equals("message"))			
					mIntent.putExtra("openMessage", true);			
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Posted at once with no query, since this screen receives only the game id.
				mNotificationHelper.createNotification(context, mIntent, R.drawable.app_logo, title, title);
			}
				
		} catch (JSONException e) {
			// A JSON error ends the broadcast with only a debug log.
			Log.d(TAG, "JSONException: " + e.getMessage());
		}
	}
}
