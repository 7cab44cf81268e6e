/*
 * Shows the result of a friend-quiz game between the current user and a challenger as a card, and
 * posts a picture of that card to Facebook. onCreate reads the game details from the
 * "ActivityGameResult" bundle, binds the views and calls setup_image_info, which sizes views from
 * the screen width, loads profile pictures and picks the caption and message. The share button
 * runs publishStory, which renders the card to PNG and uploads it to me/photos. If publish_actions
 * is missing, it requests it and onActivityResult runs publishStory again after an OK result.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinia.android.ultimatefriendtest.datastructure.Constants;
import com.zenrinia.android.util.RemoteImageView;
import com.zenrinia.android.util.UIUtils;
import com.zenrinia.android.util.UltimateFriendCache;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ActivityShareResult extends Activity {

	private RemoteImageView user_Img;
	private TextView user_name;
	private RemoteImageView challenger_Img;
	private TextView challenger_name;
	private TextView picture_content;
	private ImageView winner_blue_challenger;
	private ImageView winner_blue_user;
	private EditText share_content;
	private Button btn_share_facebook;
	private ProgressDialog progressDialog;

	/**
	 * Index i of mMutualFriendIds and index i of mMutualFriendName are read together for the same
	 * answer slot, so the two lists must stay in step.
	 */
	private List<String> mMutualFriendIds;
	private List<String> mMutualFriendName;
	private Activity mActivity;
	/**
	 * Built in onCreate with statusCallback, and given the saved state in onSaveInstanceState.
	 */
	private UiLifecycleHelper uiHelper;
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	/**
	 * Set to true when publish permission is requested; saved under PENDING_PUBLISH_KEY and read
	 * back in onCreate, so it survives recreation of the activity.
	 */
	private boolean pendingPublishReauthorization = false;
	/**
	 * The single permission that publishStory checks for before it posts.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	private View image_share_root_view;
	private ImageView btn_close;
	private CheckBox cb_tag_fren;

	/**
	 * These three lists are parallel: index i in listAnswerImg, listTextView and listholder is the
	 * same answer slot, filled in order 1 to 4 in onCreate.
	 */
	private ArrayList<RemoteImageView> listAnswerImg;
	private ArrayList<TextView> listTextView;
	private RemoteImageView answ_img1, answ_img2, answ_img3, answ_img4;
	private TextView answ_name1, answ_name2, answ_name3, answ_name4;
	private ArrayList<View> listholder;
	private View holder1,holder2,holder3,holder4;

	
	private String fbUserId;
	private String fbChallengerID;
	private String winner;
	/**
	 * A boxed Boolean that is only assigned from the bundle; setup_image_info unboxes it, so it
	 * must have been set before that call.
	 */
	private Boolean isGameOver;
	private String gameHost;
	private String userName;
	private String userId;
	private String challengerId;
	private String challengerName;
	
	private int screen_width;
	private int screen_height;
	/**
	 * Share of the screen width given to each answer slot; it also scales the slot text size.
	 */
	private float small_img_percentage = 0.14f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this; 
		// statusCallback is a field initializer, so it has already run and is non-null by the time
		// onCreate passes it here.
		uiHelper = new UiLifecycleHelper(mActivity, statusCallback);

		if (savedInstanceState != null) {
			pendingPublishReauthorization = savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
		}

		setContentView(R.layout.result_share2);
		mActivity = this;
		mMutualFriendIds = new ArrayList<String>();
		mMutualFriendName = new ArrayList<String>();
		listAnswerImg = new ArrayList<RemoteImageView>();
		listTextView = new ArrayList<TextView>();
		listholder = new ArrayList<View>();
		
		// Without this bundle every game field stays null and the friend lists stay empty, but
		// setup_image_info reads four friends and unboxes isGameOver, so callers must always
		// supply it with at least four friends.
		if( getIntent().getBundleExtra("ActivityGameResult") != null ) {

			Bundle args = getIntent().getBundleExtra("ActivityGameResult");

			mMutualFriendIds = args.getStringArrayList("mMutualFriendIds");
			mMutualFriendName = args.getStringArrayList("mMutualFriendName");

			userName =  args.getString("userName");
			fbUserId = args.getString("fbUserId");
			fbChallengerID = args.getString("fbChallengerID");
			userId = args.getString("userId");
			challengerId = args.getString("challengerId");
			challengerName = args.getString("challengerName");
			winner = args.getString("winner");
			isGameOver = args.getBoolean("isGameOver");
			gameHost = args.getString("gameHost");
		}
		
		// The width read here sizes every image, ribbon and label in setup_image_info, so this
		// must come before the call to that method.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screen_height = displaymetrics.heightPixels;
		screen_width = displaymetrics.widthPixels;

		user_Img = (RemoteImageView)findViewById(R.id.user_img);
		user_name = (TextView)findViewById(R.id.user_name);
		challenger_Img = (RemoteImageView)findViewById(R.id.challenger_image);
		challenger_name = (TextView)findViewById(R.id.challenger_name);
		picture_content = (TextView)findViewById(R.id.picture_content);
		share_content = (EditText)findViewById(R.id.share_content);
		btn_share_facebook = (Button)findViewById(R.id.btn_share_facebook);
		image_share_root_view = findViewById(R.id.image_share_root_view);
		btn_close = (ImageView)findViewById(R.id.btn_close);	
		cb_tag_fren = (CheckBox)findViewById(R.id.cb_tag_fren);
		winner_blue_user = (ImageView)findViewById(R.id.winner_blue_user);
		winner_blue_challenger = (ImageView)findViewById(R.id.winner_blue_challenger);		
		
		answ_img1 = (RemoteImageView)findViewById(R.id.answ_img1);
		answ_img2 = (RemoteImageView)findViewById(R.id.answ_img2);
		answ_img3 = (RemoteImageView)findViewById(R.id.answ_img3);
		answ_img4 = (RemoteImageView)findViewById(R.id.answ_img4);
		answ_name1 = (TextView)findViewById(R.id.answ_name1);
		answ_name2 = (TextView)findViewById(R.id.answ_name2);
		answ_name3 = (TextView)findViewById(R.id.answ_name3);
		answ_name4 = (TextView)findViewById(R.id.answ_name4);
		holder1 = findViewById(R.id.holder1);
		holder2 = findViewById(R.id.holder2);
		holder3 = findViewById(R.id.holder3);
		holder4 = findViewById(R.id.holder4);
		
		// The order of these adds fixes which view is slot 0 to 3, matching friend index 0 to 3.
		listTextView.add(answ_name1);
		listTextView.add(answ_name2);
		listTextView.add(answ_name3);
		listTextView.add(answ_name4);
		listAnswerImg.add(answ_img1);
		listAnswerImg.add(answ_img2);
		listAnswerImg.add(answ_img3);
		listAnswerImg.add(answ_img4);
		listholder.add(holder1);
		listholder.add(holder2);
		listholder.add(holder3);
		listholder.add(holder4);
		
		// Keeps the keyboard closed when the screen opens, even though share_content is editable.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Runs only after all views are found and the slot lists are filled, because it reads them
		// by index.
		setup_image_info();
		
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed so the close button gets the same exit animation as
				// the Back key.
				onBackPressed();
			}	
		});

		image_share_root_view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so normal touch handling carries
				// on.
				return false;
			}
		});
	}

	public void setup_image_info(){
		user_name.setText(UIUtils.name_truncate(userName));
		challenger_name.setText(UIUtils.name_truncate(challengerName));
		
		// Graph profile-picture URLs, 115 dp converted to pixels for both width and height.
		final String user_image = "http://graph.facebook.com/"+fbUserId+"/picture?width="+Math.round(UIUtils.convertDpToPixel(115, mActivity))+"&height="+Math.round(UIUtils.convertDpToPixel(115, mActivity));
		final String challenger_image = "http://graph.facebook.com/"+fbChallengerID+"/picture?width="+Math.round(UIUtils.convertDpToPixel(115, mActivity))+"&height="+Math.round(UIUtils.convertDpToPixel(115, mActivity));
		
		Log.i("user_image", "user_image "+user_image);
		// Both portraits get one shared LayoutParams object; for a 1080 px wide screen each side
		// is (int)(1080*0.19) = 205 px.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) user_Img.getLayoutParams();
		params.width = (int)(screen_width*0.19);
		params.height = (int)(screen_width*0.19);
		user_Img.setLayoutParams(params);
		challenger_Img.setLayoutParams(params);
		
		// Ribbons and name labels both take 30% of the width, for example 324 px on a 1080 px
		// screen.
		FrameLayout.LayoutParams ribbonparams = (FrameLayout.LayoutParams) winner_blue_user.getLayoutParams();
		ribbonparams.width = (int)(screen_width*0.3);
		user_name.setWidth((int)(screen_width*0.3));
		challenger_name.setWidth((int)(screen_width*0.3));
		winner_blue_user.setLayoutParams(ribbonparams);
		winner_blue_challenger.setLayoutParams(ribbonparams);
		
		// The old bitmap is cleared first, and loadImage is called only after both the local cache
		// path and the remote URL are set.
		user_Img.setImageBitmap(null);
		user_Img.setLocalURI(UltimateFriendCache.getCacheFileName(user_image));
		user_Img.setRemoteURI(user_image);
		user_Img.loadImage();
		
		challenger_Img.setImageBitmap(null);
		challenger_Img.setLocalURI(UltimateFriendCache.getCacheFileName(challenger_image));
		challenger_Img.setRemoteURI(challenger_image);
		challenger_Img.loadImage();
		
		// Runs four times, once per slot. On a 1080 px screen each holder is (int)(1080*0.14) =
		// 151 px square, and the text size is 0.14*72 = 10.08 sp.
		for(int i=0;i<listAnswerImg.size();i++){
			listholder.get(i).setLayoutParams(new LinearLayout.LayoutParams((int)(screen_width*small_img_percentage),(int)(screen_width*small_img_percentage)));
			listTextView.get(i).setWidth((int)(screen_width*small_img_percentage));
			listTextView.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, small_img_percentage*72);
			final String answImg = "http://graph.facebook.com/"+mMutualFriendIds.get(i)+"/picture?width="+Math.round(UIUtils.convertDpToPixel(70, this))+"&height="+Math.round(UIUtils.convertDpToPixel(70, this));
			listAnswerImg.get(i).setImageBitmap(null);
			listAnswerImg.get(i).setLocalURI(UltimateFriendCache.getCacheFileName(answImg));
			listAnswerImg.get(i).setRemoteURI(answImg);
			listAnswerImg.get(i).loadImage();
			listTextView.get(i).setText(UIUtils.name_truncate(mMutualFriendName.get(i)));
		}
		
		
		
		
		// Truncated names go on the card and full names go in the message; for friends A, B, C, D
		// both read "A, B, C and D". Indexes 0 to 3 must exist.
		final String pool_name_tc = UIUtils.name_truncate(mMutualFriendName.get(0))+", "+
		UIUtils.name_truncate(mMutualFriendName.get(1))+", "+UIUtils.name_truncate(mMutualFriendName.get(2))+" and "+
		UIUtils.name_truncate(mMutualFriendName.get(3));
		
		final String pool_name = mMutualFriendName.get(0)+", "+
		mMutualFriendName.get(1)+", "+mMutualFriendName.get(2)+" and "+
		mMutualFriendName.get(3);
		
		
		// The caption, the message and the ribbon depend on isGameOver, then on winner ("user",
		// "challenger" or anything else), and then on whether the current Parse user hosted the
		// game.
		if(isGameOver){
			// The user won: the user's ribbon shows, and the message is written as a first-person
			// win over the challenger.
			if(winner.equals("user")){
				String content = UIUtils.name_truncate(userName)+" knows "+pool_name_tc+" better than "+UIUtils.name_truncate(challengerName)+"!";
				picture_content.setText(content);
				final String share_msg = "I beat "+challengerName+" in The Ultimate Friend Test! I know "+pool_name+" better than "+challengerName;
				share_content.setText(share_msg);			
				winner_blue_user.setVisibility(View.VISIBLE);
				winner_blue_challenger.setVisibility(View.INVISIBLE);
				
			}else if(winner.equals("challenger")){
				String content = challengerName+" knows "+pool_name_tc+" better than "+userName+"!";
				picture_content.setText(content);
				final String share_msg = "I played The Ultimate Friend Test with "+challengerName+" to see who knew "+pool_name+" better";
				share_content.setText(share_msg);
				winner_blue_challenger.setVisibility(View.VISIBLE);
				winner_blue_user.setVisibility(View.INVISIBLE);
				
			}else{
				// When gameHost matches the current user's object id, the user is the host and is
				// named first as the challenger.
				if(gameHost.equals(ParseUser.getCurrentUser().getObjectId())){		
					String content = UIUtils.name_truncate(userName)+" is challenging "+UIUtils.name_truncate(challengerName)+" in The Ultimate Friend Test!";
					picture_content.setText(content);
					final String share_msg = "I played The Ultimate Friend Test with "+challengerName+" to see who knew "+pool_name+" better";
					share_content.setText(share_msg);
					
				}else{
					String content = UIUtils.name_truncate(challengerName)+" is challenging "+UIUtils.name_truncate(userName)+" in The Ultimate Friend Test!";
					picture_content.setText(content);
					final String share_msg = challengerName+" played The Ultimate Friend Test with "+userName+" to see who knew "+pool_name+" better";
					share_content.setText(share_msg);	
				}
				winner_blue_challenger.setVisibility(View.INVISIBLE);
				winner_blue_user.setVisibility(View.INVISIBLE);
			}
			
		}else{
			winner_blue_challenger.setVisibility(View.INVISIBLE);
			winner_blue_user.setVisibility(View.INVISIBLE);
			if(gameHost.equals(ParseUser.getCurrentUser().getObjectId())){		
				String content = UIUtils.name_truncate(userName)+" is challenging "+UIUtils.name_truncate(challengerName)+" in The Ultimate Friend Test!";
				picture_content.setText(content);
				final String share_msg = "I'm taking The Ultimate Friend Test with "+challengerName+"! We'll see who knows "+pool_name+" better!";
				share_content.setText(share_msg);
				
			}else{
				String content = UIUtils.name_truncate(challengerName)+" is challenging "+UIUtils.name_truncate(userName)+" in The Ultimate Friend Test!";
				picture_content.setText(content);
				final String share_msg = "I'm taking The Ultimate Friend Test with "+challengerName+"! We'll see who knows "+pool_name+" better!";
				share_content.setText(share_msg);	
			}	
		}
		
		
		
		
		// The listener is attached only after the message is filled, so a tap always shares the
		// text shown here.
		btn_share_facebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				publishStory();
			}
		});
	}

	private void publishStory() {
		// Disables the button at once so repeated taps cannot start a second upload. Only the
		// error path of the callback turns it back on.
		btn_share_facebook.setClickable(false);
		btn_share_facebook.setFocusable(false);
		btn_share_facebook.setBackgroundColor(Color.parseColor("#CCCCCC"));
		
		// Takes a snapshot of the whole card. The bitmap is copied before the drawing cache is
		// turned off again.
		View v1 = image_share_root_view;
		v1.setDrawingCacheEnabled(true);
		v1.buildDrawingCache(true);
		Bitmap b = Bitmap.createBitmap( v1.getDrawingCache());
		v1.setDrawingCacheEnabled(false); // clear drawing cache
		Bitmap bmp = b;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream); 
		final byte[] data = stream.toByteArray();


		Session session = Session.getActiveSession();

		// With no active session nothing is posted, and the button stays disabled.
		if (session != null){

			// Check for publish permissions    
			List<String> permissions = session.getPermissions();
			// If publish_actions is missing, the method asks for it and returns. The later call
			// from onActivityResult takes a fresh snapshot.
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				pendingPublishReauthorization = true;
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
				return;
			}

			progressDialog = ProgressDialog.show(ActivityShareResult.this, "",
					"Posting to Facebook.", true);	
			
			// Closes the progress dialog after Constants.timer_progress even if the request is
			// still running; the callback also dismisses it.
			final Handler handle = new Handler();
			handle.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
				}
			}, Constants.timer_progress);  //timer

			Bundle postParams = new Bundle();
			postParams.putString("name", share_content.getText().toString());
			// For friend ids 1 and 2 and challenger 9 this builds [{"tag_uid": "1"},{"tag_uid":
			// "2"},{"tag_uid": "9"}]; the challenger entry closes the array.
			String tags = "[";
			for(int i=0;i<mMutualFriendIds.size();i++){	
				tags = tags+"{\"tag_uid\": \""+mMutualFriendIds.get(i)+"\"},";
			}
			
			tags = tags + "{\"tag_uid\": \""+fbChallengerID+"\"}]";
			
			postParams.putByteArray("picture", data);
			
			// Tags are added only when the tag-friends box is checked; the picture and the message
			// are always sent.
			if(cb_tag_fren.isChecked()){
				Log.i("INLAH","INLAH");
				postParams.putString("tags", tags);
			}
			
			Request.Callback callback= new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					FacebookRequestError error = response.getError();
					// On error the message is shown as a toast, the dialog is closed, and the
					// button is turned back on with its colour restored so the user can try again.
					if (error != null) {
						Toast.makeText(mActivity.getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
						btn_share_facebook.setClickable(true);
						btn_share_facebook.setFocusable(true);
						btn_share_facebook.setBackgroundColor(Color.parseColor("#3B5998"));
					} else {
						// On success the dialog's Yes button closes the dialog and finishes the
						// activity with the same slide-out used by Back.
						progressDialog.dismiss();

						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setTitle("Success!");
						builder.setMessage("Your Post was shared!");
										
						builder.setCancelable(true);
					    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					               @Override
					               public void onClick(DialogInterface dialog, int id) {
					                    dialog.cancel();
					                    finish();
					        			overridePendingTransition(R.anim.slide_zero,R.anim.slide_out);
					               }
					           });
					    
					    AlertDialog alert11 = builder.create();
					    alert11.show();
					}
				}
			};
			
			// Posts the message under "name", the PNG under "picture" and any tags to me/photos,
			// using the active session. The request runs as an async task and callback handles the
			// response.
			Request request = new Request(session, "me/photos", postParams, HttpMethod.POST, callback);
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
	}
	
	/**
	 * Returns true when every item of subset is in superset. An empty subset is always true, and
	 * duplicates make no difference.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the request flag so onCreate can restore it, and passes the state on to uiHelper.
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
		uiHelper.onSaveInstanceState(outState);
	}


	/**
	 * Passes each session change reported through uiHelper on to onSessionStateChange.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() 
	{
	    @Override
	    public void call(Session session, SessionState state, Exception exception) 
	    {
	        onSessionStateChange(session, state, exception);
	    }
	};
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) 
	{
	    // The share button shows while the session is open and hides once it closes; any other
	    // state leaves it as it is.
	    if(state.isOpened()){
	        btn_share_facebook.setVisibility(View.VISIBLE);
	    }else if(state.isClosed()){
	        btn_share_facebook.setVisibility(View.INVISIBLE);
	    }
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to the session first so a granted permission is recorded before
		// publishStory checks it again.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		Log.i("requestCode", "requestCode" +requestCode +" "+resultCode);
		// Only request code 64206 with RESULT_OK retries the post. Any other result leaves the
		// button disabled.
		if (requestCode == 64206) {
			if (resultCode == Activity.RESULT_OK) {
				publishStory();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity, and the slide animation then replaces the
		// default exit transition.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_zero, R.anim.slide_out);
	}



}
