/*
 * Runs the login screen: a button press, or a linked Parse session found at start, leads into
 * Facebook login through Parse. After login, the user's Graph profile is copied onto the Parse
 * user, and their friend list is fetched from a cloud function and cached before the main menu
 * opens. Control runs logInFacebook, then its LogInCallback, getFacebookIdInBackground,
 * save_user_fb_friend and toMainMenu, each started from the previous step's asynchronous callback.
 * A user who is already linked skips all of this and goes straight to the main menu. The Parse
 * installation is tagged with the user id and a login flag on each success path.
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

import com.zenrinia.android.ultimatefriendtest.datastructure.Constants;
import com.zenrinia.android.util.CacheManager;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ActivityGetStarted4 extends Activity {
	/**
	 * Static handle to the running instance, set in onCreate and used by toMainMenu and the cloud
	 * callback to show toasts and start the next screen, so those paths rely on onCreate having
	 * run.
	 */
	private static Activity mActivity;
	private Button fbBtn;
	
	/**
	 * One loading dialog shared by every step of the flow; showing a new one replaces this
	 * reference, so the previous one must be dismissed first or it stays on screen.
	 */
	private Dialog progressDialog;
	/**
	 * Public static copy of the current Parse user's object id, written once the Graph profile has
	 * been put on the user.
	 */
	public static String userObjectID;
	private AsyncHttpClient async_client;
	private CacheManager cache_manager;
	
	private UltimateFriendTestApplication mApplication = (UltimateFriendTestApplication) this.getApplication();
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getstarted_login);
        async_client = new AsyncHttpClient();
        cache_manager  = new CacheManager(this);
        
        fbBtn = (Button) findViewById(R.id.fbBtn);
        mActivity = this;
        
        fbBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			logInFacebook();
            }
      	});
        
        // Three independent GET requests whose handlers only call the superclass, so neither a
        // response nor a failure changes anything on this screen.
        String p_url1 =  "http://my.tracker.example/ppitrack/friend_test";
		  async_client.get(p_url1, null, new AsyncHttpResponseHandler(){
		   @Override
		   public void onSuccess(String c){
			   super.onSuccess(c);
		   }
		   @Override
		   public void onFailure(Throwable e, String c){
			   super.onFailure(e,c);
		   }
  });
		  
		  String p_url2 = "http://sg.tracker.example/ppitrack/friend_test";
  async_client.get(p_url2, null, new AsyncHttpResponseHandler(){
	   @Override
	   public void onSuccess(String c){
		   super.onSuccess(c);
	   }
	   @Override
	   public void onFailure(Throwable e, String c){
		   super.onFailure(e,c);
	   }
});
  
  String p_url3 = "http://synad2.nuffnang.com.my/ppi_tracker.php?id=friend_test";
  async_client.get(p_url3, null, new AsyncHttpResponseHandler(){
	   @Override
	   public void onSuccess(String c){
		   super.onSuccess(c);
	   }
	   @Override
	   public void onFailure(Throwable e, String c){
		   super.onFailure(e,c);
	   }
});
        
		// An existing linked session is treated like a button press: the installation is tagged,
		// and logInFacebook then takes its linked branch to the main menu without fetching
		// friends.
		if(ParseUser.getCurrentUser() != null && ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())){
			// logInFacebook dismisses this first dialog before it shows its own.
			progressDialog = ProgressDialog.show(ActivityGetStarted4.this, "", "Loading...", true);
			ParseInstallation.getCurrentInstallation().put("userId", ParseUser.getCurrentUser().getObjectId());
			ParseInstallation.getCurrentInstallation().put("isLogin", true);
			ParseInstallation.getCurrentInstallation().saveInBackground();
			logInFacebook();
		}
    }
	
	/* log in to facebook */
	private void logInFacebook(){
		
		if (progressDialog != null) progressDialog.dismiss();
		progressDialog = ProgressDialog.show(ActivityGetStarted4.this, "", "Loading...", true);
		
		// Checked again because the button can also be pressed with no session; only the unlinked
		// case goes through Facebook.
		if (ParseUser.getCurrentUser() != null && ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())) {
			ParseInstallation.getCurrentInstallation().put("userId", ParseUser.getCurrentUser().getObjectId());
			ParseInstallation.getCurrentInstallation().put("isLogin", true);
			ParseInstallation.getCurrentInstallation().saveInBackground();
			toMainMenu();
		}else{
			
			List<String> permissions = Arrays.asList("email", "user_about_me", "friends_status",  "friends_about_me", "user_photos",  "user_likes", "user_interests", "friends_likes", "user_photos",
					"read_stream", "user_games_activity", "friends_games_activity");
			// Request code 23 comes back through onActivityResult, which hands it to
			// ParseFacebookUtils.finishAuthentication to finish this login.
			ParseFacebookUtils.logIn(permissions, this, 23, new LogInCallback() {
			  @Override
			  public void done(ParseUser user, ParseException e) {

				// A null user means the login did not complete: the cached Facebook token and the
				// Parse session are cleared so the next press starts fresh, and the dialog is
				// removed so the button can be used again.
				if (user == null) {
				      Log.i("MyApp", "Uh oh. The user cancelled the Facebook login.");
				      ParseFacebookUtils.getSession().closeAndClearTokenInformation();
				      ParseUser.logOut();
				      progressDialog.dismiss();
				} else if (user.isNew()) {
				      Log.i("MyApp", "User signed up and logged in through Facebook!");
				      // The isNew flag is passed on so that default game counters are seeded only
				      // for first sign-ups; the dialog stays up until the chain reaches toMainMenu
				      // or a failure branch.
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
	 * Fetches the session's own Facebook profile; on success the friend fetch starts first, then
	 * id, name, gender and a picture URL are put on the Parse user and saved in the background, so
	 * the main menu can open before that save finishes.
	 */
	private void getFacebookIdInBackground(final Boolean isNewUser) {
        Request.executeMeRequestAsync(ParseFacebookUtils.getSession(), new Request.GraphUserCallback() {

            @Override
            public void onCompleted(GraphUser user, Response response) {
            	// With a null user nothing is saved and the friend fetch never starts: the loading
            	// dialog goes and the error is shown.
            	if (user != null) {
            			save_user_fb_friend(user.getId());
		             	ParseUser.getCurrentUser().put("fbId", user.getId());
		             	ParseUser.getCurrentUser().put("name", user.getName());
		             	ParseUser.getCurrentUser().put("gender", user.getProperty("gender"));
		             	// The picture URL is built from the Graph id with type=large, so it points
		             	// at that user's large profile image.
		             	ParseUser.getCurrentUser().put("imageURL", "https://graph.facebook.com/"+user.getId()+"/picture?type=large&return_ssl_resources=1");
		             	// Returning users keep their stored counters; only a new user gets
		             	// bombCount 3, hasCreditBomb true and sumCoins 0.
		             	if(isNewUser){
		             		ParseUser.getCurrentUser().put("bombCount", 3);
		             		ParseUser.getCurrentUser().put("hasCreditBomb", true);
		             		ParseUser.getCurrentUser().put("sumCoins", 0);
		             	}
		             	
		             	userObjectID = ParseUser.getCurrentUser().getObjectId();
		             	ParseUser.getCurrentUser().saveInBackground();
            	} else {
            		progressDialog.dismiss();
            		Toast.makeText(ActivityGetStarted4.this, response.getError().getErrorMessage(), Toast.LENGTH_LONG).show();
            	}
            }
        });
    }
	
	
	/* Making API call to get fb friends */
	private void save_user_fb_friend(String userId) {

		// The cloud function is given the Parse object id, the same id that forms the cache key
		// below.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", ParseUser.getCurrentUser().getObjectId());
		
		// check cache first
		String cache_key = "getFriends_" + ParseUser.getCurrentUser().getObjectId();
		// Friends are fetched from the cloud at most about once a day per user.
		String cached_string = cache_manager.getString(cache_key, Constants.CACHE_DURATION_ONE_DAY);
 
		// Any non-empty cached list still within its age counts as a hit; its contents are not
		// read here, and the cloud call is skipped in favour of the main menu.
		if(cached_string != null && !cached_string.equals("")) {
			progressDialog.dismiss();
			toMainMenu();
		}else{	
			// On success the result is turned into a JSON array string and written under the same
			// getFriends_ key the lookup reads, so a second login the same day takes the cached
			// path.
			ParseCloud.callFunctionInBackground("getFriends", params, new FunctionCallback<List<Object>>() {
				public void done(List<Object> result, ParseException e) {
					JSONArray object = new JSONArray(result);
					if (e == null) {
							String object_string = object.toString();  
							cache_manager.writeString(object_string, "getFriends_" + ParseUser.getCurrentUser().getObjectId());   
							
							toMainMenu();
					}else{
						// On failure the dialog is removed and the exception text is shown; the
						// user stays on this screen and can press the button again.
						progressDialog.dismiss();
						Toast.makeText(mActivity, e.toString(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login result back to ParseFacebookUtils, which completes the login started in
		// logInFacebook.
		ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
	}
	
	/* Main menu */
	private void toMainMenu(){
		progressDialog.dismiss();
		// Opens the main menu through the static mActivity and finishes this screen, so Back does
		// not return to login; the extra carries an empty Bundle.
		Intent mainIntent =new Intent(mActivity,ActivityMain3.class);
		Bundle options = new Bundle();
		mainIntent.putExtra("ActivityGetStarted3",options);
		mActivity.startActivity(mainIntent);
		mActivity.finish();
	}
}
