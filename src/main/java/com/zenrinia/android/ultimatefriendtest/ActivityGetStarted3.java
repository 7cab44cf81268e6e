/*
 * Runs the Facebook login screen through Parse and hands the user's friends to ActivityMain3 as
 * two parcelable lists: friends who already have an account and friends to invite. onCreate
 * prepares per-instance lists, a cache and an HTTP client, and sends three tracking GET requests;
 * tapping the button then logs in or reuses a linked session. The friend list is taken from
 * CacheManager when it returns a value for the user's key, or else from the getFriends cloud
 * function, whose result is then cached. addtoFriendlist parses the list and classify_friend_list
 * splits it with a user query. The lists travel in the intent's bundle and this screen then
 * finishes; the only static fields are the activity and userObjectID.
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

import com.zenrinia.android.ultimatefriendtest.datastructure.FriendParcel;
import com.zenrinia.android.util.CacheManager;
import com.zenrinia.android.util.SharedPreferencesManager;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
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

public class ActivityGetStarted3 extends Activity {
	private Button fbBtn;
	private UltimateFriendTestApplication mApplication = (UltimateFriendTestApplication) getApplication();
	/**
	 * Static so that the query and login callbacks can show toasts and start or finish the screen;
	 * it is set in onCreate.
	 */
	private static Activity mActivity;
	private AsyncHttpClient async_client;
	private CacheManager cache_manager;
	private SharedPreferencesManager shared_store;
	
	/**
	 * Facebook ids of all friends to look up among Parse users; unlike ActivityGetStarted, it does
	 * not include the user's own id.
	 */
	private  List<String> mFriendId;
	private ArrayList<FriendParcel> mFriend; 

	/**
	 * Friends matched to a Parse user; sent to ActivityMain3 under the key tPlayer_friend_list.
	 */
	private ArrayList<FriendParcel> tPlayer_friend_list; 
	/**
	 * Friends with no matching user; sent under tInvite_friend_list.
	 */
	private ArrayList<FriendParcel> tInvite_friend_list;	
	
	/**
	 * Assigned when login starts, and dismissed on cancel, on a failed call, or when
	 * classification ends.
	 */
	private Dialog progressDialog;
	
	public static String userObjectID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.getstarted_login);
		// This one client sends all three tracking requests below.
		async_client = new AsyncHttpClient();
		mFriendId = new ArrayList<String>();
		mFriend = new ArrayList<FriendParcel>();
		tPlayer_friend_list = new ArrayList<FriendParcel>();
		tInvite_friend_list = new ArrayList<FriendParcel>();

		
		fbBtn = (Button)findViewById(R.id.fbBtn);
		mActivity = this;
		cache_manager = new CacheManager(this);
		shared_store = new SharedPreferencesManager(this);
		
		
		
		fbBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logInFacebook();
			}
		});
		
		
		// tracking pings
		String p_url1 = "http://my.tracker.example/ppitrack/friend_test";
		// The response handlers only call the defaults, so a tracking result never affects the
		// screen.
		async_client.get(p_url1, null, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String content) {
		    	super.onSuccess(content);
		    }
		    @Override
		    public void onFailure(Throwable error, String content) {
		    	super.onFailure(error, content);
		    }
		});
		
		String p_url2 = "http://sg.tracker.example/ppitrack/friend_test";
		async_client.get(p_url2, null, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String content) {
		    	super.onSuccess(content);
		    }
		    @Override
		    public void onFailure(Throwable error, String content) {
		    	super.onFailure(error, content);
		    }
		});
		
		String p_url3 = "http://synad2.nuffnang.com.my/ppi_tracker.php?id=friend_test";
		async_client.get(p_url3, null, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String content) {
		    	super.onSuccess(content);
		    }
		    @Override
		    public void onFailure(Throwable error, String content) {
		    	super.onFailure(error, content);
		    }
		});
	}
	
	private void logInFacebook(){
		progressDialog = ProgressDialog.show(this,"","Loading...", true);
		
		// Reached only from the button, so even a linked user taps once; that user skips the
		// Facebook login and goes straight to loading friends.
		if(ParseUser.getCurrentUser() != null && (ParseFacebookUtils.isLinked(ParseUser.getCurrentUser()))){
			ParseInstallation.getCurrentInstallation().put("userId", ParseUser.getCurrentUser().getObjectId());
			ParseInstallation.getCurrentInstallation().put("isLogin", true);
			ParseInstallation.getCurrentInstallation().saveInBackground();
			save_user_fb_friend(ParseUser.getCurrentUser().getObjectId());
		}else{
			// 23 is passed as the request code, and the result comes back through
			// onActivityResult.
			ParseFacebookUtils.logIn(Arrays.asList(
					"email","user_about_me","friends_status","friends_about_me","user_photos", 
					"user_likes","user_interests","friends_likes","user_photos","read_stream",
					"user_games_activity","friends_games_activity"
					), this, 23, new LogInCallback() {
				@Override
				public void done(ParseUser user, ParseException err) {
					// On cancel the session and the Parse user are cleared and the installation is
					// left untagged.
					if (user == null) {
						Log.i("MyApp", "Uh oh. The user cancelled the Facebook login.");
						ParseFacebookUtils.getSession().closeAndClearTokenInformation();
						ParseUser.logOut();
						progressDialog.dismiss();
					} else if (user.isNew()) {
						Log.i("MyApp", "User signed up and logged in through Facebook!");
						// Passing true makes the profile step give the new user starting values.
						getFacebookIdInBackground(true);
						ParseFacebookUtils.saveLatestSessionData(user);
						ParseInstallation.getCurrentInstallation().put("userId", user.getObjectId());
						ParseInstallation.getCurrentInstallation().put("isLogin", true);
						ParseInstallation.getCurrentInstallation().saveInBackground();
					} else {
						Log.i("MyApp", "User logged in through Facebook!");
						getFacebookIdInBackground(false);
						ParseFacebookUtils.saveLatestSessionData(user);
						ParseInstallation.getCurrentInstallation().put("userId", user.getObjectId());
						ParseInstallation.getCurrentInstallation().put("isLogin", true);
						ParseInstallation.getCurrentInstallation().saveInBackground();
					}
				}
			});			
		}
	}
	
	/**
	 * Fetches the Facebook profile, starts the friend download and stores the id, name, gender and
	 * picture address on the Parse user; isNewUser adds starting values, which go out in the same
	 * background save.
	 */
	private void getFacebookIdInBackground(final Boolean isNewUser) {
		Request.executeMeRequestAsync(ParseFacebookUtils.getSession(), new Request.GraphUserCallback() {
			@Override
			public void onCompleted(final GraphUser user, Response response) {
				if (user != null) {
					
					save_user_fb_friend(user.getId());
					
					ParseUser.getCurrentUser().put("fbId", user.getId());
					ParseUser.getCurrentUser().put("name", user.getName());
					ParseUser.getCurrentUser().put("gender", user.getProperty("gender"));
					ParseUser.getCurrentUser().put("imageURL", "https://graph.facebook.com/" + user.getId() + "/picture?type=large&return_ssl_resources=1");
					// Only users created by this login get bombCount 3, hasCreditBomb true and
					// sumCoins 0; this code does not overwrite these fields for returning users.
					if(isNewUser){
						ParseUser.getCurrentUser().put("bombCount", 3);
						ParseUser.getCurrentUser().put("hasCreditBomb", true);
						ParseUser.getCurrentUser().put("sumCoins", 0);
					}
					userObjectID = ParseUser.getCurrentUser().getObjectId();
					
					ParseUser.getCurrentUser().saveInBackground();
					
				}else{
					progressDialog.dismiss();
					Toast.makeText(mActivity, response.getError().getErrorMessage(), 1).show();
				}
			}
		});
	}

	/**
	 * Loads the current user's friends under the key getFriends_ followed by the objectId: from
	 * the cache when it returns a value for that key, otherwise from the getFriends cloud
	 * function. Both routes end in addtoFriendlist.
	 */
	private void save_user_fb_friend(String userId){
		
		HashMap<String, String> params = new HashMap <String, String>();
		params.put("userId", ParseUser.getCurrentUser().getObjectId());
		
		String cache_key = "getFriends_" + ParseUser.getCurrentUser().getObjectId();
		String cached_string = cache_manager.getString(cache_key, 3600000);	//one hour
		
		if(cached_string == null || cached_string == ""){		
			ParseCloud.callFunctionInBackground("getFriends", params, new FunctionCallback<List<Object>>() {
				
				@Override 
				public void done(List<Object> result, ParseException e) {
					JSONArray object = new JSONArray(result);
					
					if(e== null){	
						// Classification starts before the result is cached; the same key is
						// rebuilt here from the current user's objectId.
						addtoFriendlist(object);
						String object_string = object.toString();
						cache_manager.writeString(object_string, "getFriends_" + ParseUser.getCurrentUser().getObjectId());
					}
					else{	
						progressDialog.dismiss();
						Toast.makeText(mActivity, e.toString(), 1).show();
					}
				}
			});
		}else{
			// A cached string that is not valid JSON is only printed, and no classification
			// starts.
			JSONArray cached_object;
			try {
				cached_object = new JSONArray(cached_string);
				addtoFriendlist(cached_object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	 
	/**
	 * Passes the login result to Parse so that the LogInCallback in logInFacebook can run.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
	}
	
	/**
	 * Appends to the lists created in onCreate. Each element needs last_name, id, first_name and
	 * name, and a missing key stops parsing before classification.
	 */
	public void addtoFriendlist(JSONArray object){
		try{
			for(int i =0 ; i<object.length(); i++){
				JSONObject frenObj = object.getJSONObject(i);
				FriendParcel tempFriend = new FriendParcel();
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
	 * Queries Parse users whose fbId is in mFriendId and moves each friend with a matching user
	 * onto the player list, carrying that user's objectId; the rest become invitees. It works on a
	 * copy, so mFriend keeps all friends. Example: results A and C, friends A, B and C: A and C
	 * become players, B is invited.
	 */
	public void classify_friend_list(final ArrayList<FriendParcel> all_fb_friend_list){
		final ArrayList<FriendParcel> tempFriendList = new ArrayList<FriendParcel>();
		tempFriendList.addAll(all_fb_friend_list);
		
		ParseQuery query = ParseQuery.getUserQuery(); 
		query.whereContainedIn("fbId", mFriendId);
		// Sorting by name sets the order in which players are added, so the player list follows
		// the users' name order rather than the friend list's order.
		query.orderByAscending("name");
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
						if(parse_fbId.equals(tempFriendList.get(j).id)){
							tempFriendList.get(j).objectId = objects.get(i).getObjectId();
							tPlayer_friend_list.add(tempFriendList.get(j));
							// Removing the match keeps a friend in only one list and shortens the
							// scan for the users that follow.
							tempFriendList.remove(j);
							break;
						}
					}										
				}				
				// When every friend matched, a new empty list replaces the field, so the bundle
				// always receives a list.
				if(tempFriendList.size() !=0){
					tInvite_friend_list.addAll(tempFriendList);
				}else{
					tInvite_friend_list = new ArrayList<FriendParcel>();
				}

				progressDialog.dismiss();
				
				//intent to mainpage 
				//for parcelable
				Intent mainIntent = new Intent(mActivity, ActivityMain3.class);				
				Bundle args = new Bundle();
				// Both lists go into one Bundle stored under the extra key ActivityGetStarted3,
				// which the receiving screen has to unpack first.
				args.putParcelableArrayList("tPlayer_friend_list", tPlayer_friend_list);
				args.putParcelableArrayList("tInvite_friend_list", tInvite_friend_list);
				mainIntent.putExtra("ActivityGetStarted3",args);
				mActivity.startActivity(mainIntent);
				// Finishing removes this screen from the back stack, so pressing Back on the main
				// screen does not return to login.
				mActivity.finish();
			}
		});
	}

}
