/*
 * Runs the Facebook login screen through Parse and turns the user's friends into two shared lists:
 * friends who already have a Parse account (players) and friends who do not (invitees). A login,
 * or a session already linked when onCreate runs, tags the Parse installation with the user's
 * objectId and then calls the getFriends cloud function. addtoFriendlist parses that result into
 * Friend objects and a list of Facebook ids, and classify_friend_list queries Parse users by those
 * ids. The lists are static fields that alias lists held by UltimateFriendTestApplication, so the
 * next screen reads the same objects. The progress dialog is dismissed when login is cancelled,
 * when a Facebook, cloud or query call fails, and once classification ends, just before
 * ActivityMain3 starts.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zenrinia.android.ultimatefriendtest.datastructure.Friend;
import com.zenrinia.android.ultimatefriendtest.datastructure.UserInfo;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGetStarted extends Activity {
	private Button fbBtn;
	public UltimateFriendTestApplication mApplication;
	/**
	 * Static so that the static callbacks below can show toasts and start the next screen; it is
	 * set in onCreate before any login can start.
	 */
	private static Activity mActivity;
	/**
	 * All Facebook friends from the last getFriends result; after onCreate it is the list returned
	 * by UltimateFriendTestApplication.get_all_friend_list().
	 */
	public static ArrayList<Friend> mFriend;
	/**
	 * Facebook ids to look up among Parse users: the user's own id first, then each friend's id.
	 */
	public static List<String> mFriendId;
	/**
	 * Friends with no matching Parse user; aliases the application's invite list until
	 * classification assigns a new empty list when no friend is left over.
	 */
	public static ArrayList<Friend> tInvite_friend_list; 
	/**
	 * Friends whose Facebook id matched a Parse user, each given that user's objectId.
	 */
	public static ArrayList<Friend> tPlayer_friend_list; 
	/**
	 * Shared by all callbacks so that whichever one ends or fails the flow can dismiss it; it is
	 * assigned each time loading starts.
	 */
	private static Dialog progressDialog;
	/**
	 * Set from the current user once the Facebook profile has been copied onto it.
	 */
	public static String userObjectID;
	
	public ActivityGetStarted() {
		mApplication = (UltimateFriendTestApplication) getApplication();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.getstarted_login);
		mFriendId = new ArrayList<String>();
		
		// Points the static fields at the application's lists, so whatever is filled here is what
		// later screens read.
		tPlayer_friend_list = UltimateFriendTestApplication.player_friend_list;
		tInvite_friend_list = UltimateFriendTestApplication.invite_friend_list;
		mFriend = UltimateFriendTestApplication.get_all_friend_list();

		fbBtn = (Button)findViewById(R.id.fbBtn);
		mActivity = this;
		
		fbBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logInFacebook();
			}
		});
		
		// A user already linked to Facebook skips the button: the installation is tagged and the
		// friends load straight away.
		if(ParseUser.getCurrentUser() != null && (ParseFacebookUtils.isLinked(ParseUser.getCurrentUser()))){
			progressDialog = ProgressDialog.show(this,"","Loading...", true);
			// The installation fields userId and isLogin tie this device to the logged-in user;
			// they are saved without waiting for the result.
			ParseInstallation.getCurrentInstallation().put("userId", ParseUser.getCurrentUser().getObjectId());
			ParseInstallation.getCurrentInstallation().put("isLogin", true);
			ParseInstallation.getCurrentInstallation().saveInBackground();
			save_user_fb_friend(ParseUser.getCurrentUser().getObjectId());
		}
	}
	
	
	private void logInFacebook(){
		// Shown before either branch, so each path below has to end by dismissing it.
		progressDialog = ProgressDialog.show(this,"","Loading...", true);
		
		// Without a current user linked to Facebook a full login runs; otherwise the stored
		// session is reused and only the friends are loaded.
		if(ParseUser.getCurrentUser() == null || !ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())){
			// 23 is passed as the request code of the login activity, and its result returns
			// through onActivityResult.
			ParseFacebookUtils.logIn(Arrays.asList(
					"email","user_about_me","friends_status","friends_about_me","user_photos", 
					"user_likes","user_interests","friends_likes","read_stream",
					"user_actions.music","friends_actions.music","user_games_activity","friends_games_activity"
					), this, 23, new LogInCallback() {
				@Override
				public void done(ParseUser user, ParseException err) {
					// A null user means the login did not complete, so the Facebook session and
					// the Parse user are both cleared and the next tap starts a fresh login.
					if (user == null) {
						Log.i("MyApp", "Uh oh. The user cancelled the Facebook login.");
						ParseFacebookUtils.getSession().closeAndClearTokenInformation();
						ParseUser.logOut();
						progressDialog.dismiss();
						return;
					} else if (user.isNew()) {
						Log.i("MyApp", "User signed up and logged in through Facebook!");
						getFacebookIdInBackground();
						ParseFacebookUtils.saveLatestSessionData(user);
					} else {
						Log.i("MyApp", "User logged in through Facebook!");
						getFacebookIdInBackground();
						ParseFacebookUtils.saveLatestSessionData(user);
					}
					// Reached only for a non-null user, because the cancel branch returns early.
					ParseInstallation.getCurrentInstallation().put("userId", user.getObjectId());
					ParseInstallation.getCurrentInstallation().put("isLogin", true);
					ParseInstallation.getCurrentInstallation().saveInBackground();
				}
			});			
		}else{
			ParseInstallation.getCurrentInstallation().put("userId", ParseUser.getCurrentUser().getObjectId());
			ParseInstallation.getCurrentInstallation().put("isLogin", true);
			ParseInstallation.getCurrentInstallation().saveInBackground();
			
			save_user_fb_friend(ParseUser.getCurrentUser().getObjectId());
		}
	}
	
	/**
	 * Fetches the logged-in user's Facebook profile; on success it starts the friend download and
	 * copies the id, name, gender and a large profile picture address onto the Parse user, saved
	 * in the background.
	 */
	private static void getFacebookIdInBackground() {
		Request.executeMeRequestAsync(ParseFacebookUtils.getSession(), new Request.GraphUserCallback() {
			@Override
			public void onCompleted(final GraphUser user, Response response) {
				if (user != null) {
					
					// Started before fbId is put on the user; addtoFriendlist reads that fbId from
					// the current user when the cloud result arrives.
					save_user_fb_friend(user.getId());
					
					ParseUser.getCurrentUser().put("fbId", user.getId());
					ParseUser.getCurrentUser().put("name", user.getName());
					ParseUser.getCurrentUser().put("gender", user.getProperty("gender"));
					ParseUser.getCurrentUser().put("imageURL", "https://graph.facebook.com/" + user.getId() + "/picture?type=large&return_ssl_resources=1");
					userObjectID = ParseUser.getCurrentUser().getObjectId();
					
					ParseUser.getCurrentUser().saveInBackground();
					
					
				}else{
					progressDialog.dismiss();
					// A duration of 1 is Toast.LENGTH_LONG.
					Toast.makeText(mActivity, response.getError().getErrorMessage(), 1).show();
				}
			}
		});
	}

	/**
	 * Calls the hello cloud function with no parameters and shows its string result as a toast.
	 */
	private void save_mutual_fren(){
		ParseCloud.callFunctionInBackground("hello", null, new FunctionCallback<String>() {
			@Override
			public void done(String object, ParseException e) {
				Toast.makeText(mActivity, object, 1).show();
			}
		});
	}
	
	
	/**
	 * Sends the current user's objectId as userId to the getFriends cloud function; a successful
	 * result goes to addtoFriendlist, and an error dismisses the dialog and shows the message.
	 */
	private static void save_user_fb_friend(String userId){
		
		HashMap<String, String> params = new HashMap <String, String>();
		params.put("userId", ParseUser.getCurrentUser().getObjectId());
		
		ParseCloud.callFunctionInBackground("getFriends", params, new FunctionCallback<List<Object>>() {
			
			@Override 
			public void done(List<Object> result, ParseException e) {
				// The result is wrapped before the error check, but the wrapped array is used only
				// when e is null.
				JSONArray object = new JSONArray(result);
				
				if(e== null){	
					addtoFriendlist(object);
				}
				else{	
					progressDialog.dismiss();
					Toast.makeText(mActivity, e.toString(), 1).show();
				}
			}
		});
	}
	 
	/**
	 * Hands the login activity's result to Parse, which completes the logIn call and runs its
	 * LogInCallback.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
	}
	
	/**
	 * Fills the shared lists afresh, so running this again (a new login, a recreated screen) adds
	 * no duplicates.
	 */
	public static void addtoFriendlist(JSONArray object){
		mFriend.clear();
		tPlayer_friend_list.clear();
		tInvite_friend_list.clear();
		//need to add my fb id in order to retrieve myself from initial download
		mFriendId.add(ParseUser.getCurrentUser().getString("fbId"));
		try{
			// Each element must have last_name, id, first_name and name; a missing key throws, the
			// loop stops and classification never starts.
			for(int i =0 ; i<object.length(); i++){
				JSONObject frenObj = object.getJSONObject(i);
				Friend tempFriend = new Friend();
				tempFriend.last_name = frenObj.getString("last_name");
				tempFriend.id = frenObj.getString("id");
				tempFriend.first_name = frenObj.getString("first_name");
				tempFriend.name = frenObj.getString("name");
				mFriendId.add(frenObj.getString("id"));
				mFriend.add(tempFriend);
			}
			classify_friend_list(mFriend);
		}catch(JSONException e1){
			e1.printStackTrace();
		}

	}
	
	/**
	 * Queries Parse users whose fbId is in mFriendId and splits the friends: the user's own record
	 * fills the application's UserInfo, each friend with a matching user becomes a player, and the
	 * rest become invitees. It works on a copy so that removals leave mFriend intact. Example:
	 * results with fbIds me and A, friends A and B: me fills UserInfo, A becomes a player carrying
	 * A's objectId, B is invited.
	 */
	public static void classify_friend_list(final ArrayList<Friend> all_fb_friend_list){
		final ArrayList<Friend> tempFriendList = new ArrayList<Friend>();
		tempFriendList.addAll(all_fb_friend_list);
		
		ParseQuery query = ParseQuery.getUserQuery(); 
		query.whereContainedIn("fbId", mFriendId);
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				if(e != null){
					progressDialog.dismiss();
					Toast.makeText(mActivity, e.toString(), 1).show();
					return;
				}
				for(int i=0;i<objects.size(); i++){
					String parse_fbId = objects.get(i).getString("fbId");
					for(int j=0;j<tempFriendList.size(); j++){										
						if(ParseUser.getCurrentUser().get("fbId").equals(parse_fbId)){
							UserInfo userinfo = ((UltimateFriendTestApplication)mActivity.getApplication()).userInfo;
							userinfo.name = objects.get(i).getString("name");
							userinfo.fbId = objects.get(i).getString("fbId");
							userinfo.gender = objects.get(i).getString("gender");
							// A user with no sumCoins value gets 0.
							if(((Integer)objects.get(i).getNumber("sumCoins"))==null){
								userinfo.sumCoins = 0;
							}
							else{
								userinfo.sumCoins = ((Integer)objects.get(i).getNumber("sumCoins"));
							}
							userinfo.objectId = objects.get(i).getObjectId();
							// break ends only the inner loop; the outer loop moves on to the next
							// Parse user.
							break;
							
						}else if(parse_fbId.equals(tempFriendList.get(j).id)){
							tempFriendList.get(j).objectId = objects.get(i).getObjectId();
							tPlayer_friend_list.add(tempFriendList.get(j));
							// Each matched friend is removed, so a friend lands in exactly one of
							// the player and invite lists.
							tempFriendList.remove(j);
							break;
						}
					}										
				}				
				// Friends left over after matching have no account and become invitees; when none
				// are left, a new empty list is assigned to the field.
				if(tempFriendList.size() !=0){
					tInvite_friend_list.addAll(tempFriendList);
				}
				else{
					tInvite_friend_list = new ArrayList<Friend>();
				}

				// Dismissed only after both lists are complete, then the main screen opens.
				progressDialog.dismiss();
				Toast.makeText(mActivity, "Friend updated ", 1).show();
				
				//intent to mainpage
				Intent mainIntent = new Intent(mActivity, ActivityMain3.class);
				mActivity.startActivity(mainIntent);
				
			}
		});
	}

}
