/*
 * Shows a chat screen for one opponent and game, loading the stored message history from a cloud
 * function and sending new messages through another. onCreate reads the opponent, user and game
 * details from the "messageinfo" bundle extra, binds the views, starts the opponent picture load
 * and then calls getGameMessages. A send tap calls composeMessage_message, and when the server
 * accepts it, update_message_list appends the message locally without fetching the history again.
 * mMessages is the list shown by mAdapter, so every change to it is followed by
 * notifyDataSetChanged.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinia.android.ultimatefriendtest.adapter.ChatMessagesAdapter;
import com.zenrinia.android.ultimatefriendtest.datastructure.MessageChat;
import com.zenrinia.android.util.RemoteImageView;
import com.zenrinia.android.util.UIUtils;
import com.zenrinia.android.util.UltimateFriendCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.List;

/*
 * 
 * Activity 
 * This Class takes care of the sending and receiving 
 * of messages between players who are playing or who 
 * have previously played with each other.
 * 
 */

public class ActivityChat extends Activity {
	private RemoteImageView opponent_img;
	private TextView opponent_name, btn_send;
	private ImageView btn_cancel;
	private EditText message_box;
	private ListView listview;
	private ProgressBar progressBar, btn_send_loading;
	/**
	 * These stay null when the activity is started without the "messageinfo" bundle, and they are
	 * then sent to the server as null parameters.
	 */
	private String opponentName, opponentId, opponentfbId, gameId, userId, userName;
	private ChatMessagesAdapter mAdapter;
	/**
	 * This same list instance is handed to the adapter, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	private ArrayList<MessageChat> mMessages;
	private Context mContext;
	/**
	 * The activity reference lets the anonymous listeners and callbacks reach the window, the
	 * input service and the dialog builder.
	 */
	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chating);
		mContext = this;
		mActivity = this;

		// Get The Values Sent from the Intent for the opponent's information
		if (getIntent().getBundleExtra("messageinfo") != null) {
			Bundle notif_data = new Bundle();
			Bundle intents = getIntent().getBundleExtra("messageinfo");

			opponentName = intents.getString("opponentName");
			opponentfbId = intents.getString("opponentfbId");
			opponentId = intents.getString("opponentId");
			userName = intents.getString("userName");

			// The sender id comes from the signed-in user rather than from the extras, so a user
			// must be logged in before this screen opens.
			userId = ParseUser.getCurrentUser().getObjectId();
			gameId = intents.getString("gameId");
		}

		// Get The Variables from the layout
		opponent_img = (RemoteImageView) findViewById(R.id.opponent_img);
		opponent_name = (TextView) findViewById(R.id.opponent_name);
		btn_cancel = (ImageView) findViewById(R.id.btn_cancel);
		message_box = (EditText) findViewById(R.id.message_box);
		btn_send = (TextView) findViewById(R.id.btn_send);
		listview = (ListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		btn_send_loading = (ProgressBar) findViewById(R.id.btn_send_loading);

		// RETURN BUTTON
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

		// SET THE VALUES FOR THE OPPONENT
		opponent_name.setText(opponentName);

		// START FB IMG LOAD
		String opp_img = "http://graph.facebook.com/" + opponentfbId + "/picture?width=" + Math.round(UIUtils.convertDpToPixel(115.0F, this))
				+ "&height=" + Math.round(UIUtils.convertDpToPixel(115.0F, this));
		// The old bitmap is cleared first so a reused view does not show a stale picture while the
		// new one loads.
		opponent_img.setImageBitmap(null);
		// The local path is derived from the same URL that is fetched, which ties the cached copy
		// to that exact picture size.
		opponent_img.setLocalURI(UltimateFriendCache.getCacheFileName(opp_img));
		opponent_img.setRemoteURI(opp_img);
		opponent_img.loadImage();

		// set up the message list
		mMessages = new ArrayList<MessageChat>();
		// The adapter wraps mMessages directly and shows whatever the list holds when it is
		// notified.
		mAdapter = new ChatMessagesAdapter(this, R.id.listview, mMessages);
		listview.setAdapter(mAdapter);

		// load the message history
		getGameMessages();

		// SEND BUTTON
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Empty input is ignored, so nothing is sent and the keyboard stays open.
				if (message_box.getText() != null && message_box.getText().length() > 0) {
					String message = message_box.getText().toString();
					// The box is not cleared here; update_message_list clears it only after the
					// server accepts the message.
					composeMessage_message(message);
					View view = mActivity.getWindow().getCurrentFocus();
					if (view != null) {
						InputMethodManager imm = (InputMethodManager) mActivity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mActivity
								.getWindow().getCurrentFocus().getWindowToken(), 0);
					}
				}
			}
		});

	}

	// get message history
	private void getGameMessages() {
		// The spinner stays visible until the callback hides it, on both the success path and the
		// failure path.
		progressBar.setVisibility(View.VISIBLE);

		// get all the messages of this game
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("gameId", gameId);
		// setRead is passed to the server along with the request for this game's messages.
		params.put("setRead", true);

		// this is the actual server Cloud Code call
		ParseCloud.callFunctionInBackground("getGameMessages", params, new FunctionCallback<List<Object>>() {
			@Override
			public void done(List<Object> result, ParseException e) {
				// The raw result list is wrapped in a JSONArray so it can be turned into JSON text
				// that Gson can parse.
				JSONArray object = new JSONArray(result);
				if (e == null) {
					if (object != null) {
						// use GSON to parse the message response
						Gson gson = new Gson();
						// The anonymous TypeToken keeps the ArrayList<MessageChat> element type,
						// which erasure would otherwise lose, so Gson builds MessageChat objects
						// rather than maps.
						ArrayList<MessageChat> tMessageChat = gson.fromJson(object.toString(),
								new TypeToken<ArrayList<MessageChat>>() {
						}.getType());

						// update
						mMessages.clear();
						// The whole history replaces the current contents instead of being merged
						// with them, so no entries are duplicated.
						mMessages.addAll(tMessageChat);
						mAdapter.notifyDataSetChanged();
						// This scrolls to the last item, where the newest message appears.
						listview.smoothScrollToPosition(mAdapter.getCount() - 1);
						progressBar.setVisibility(View.GONE);
						listview.setOnItemClickListener(null);
					}
				} else {
					progressBar.setVisibility(View.GONE);
					// On a failed load the list keeps whatever it showed before, and the error
					// text is shown briefly.
					Toast.makeText(getApplicationContext(),
							e.toString(),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	// SEND MESSAGE TO SERVER
	public void composeMessage_message(final String message) {
		// The send button is swapped for a spinner until the callback restores it, which stops
		// repeated taps from sending duplicates.
		btn_send_loading.setVisibility(View.VISIBLE);
		btn_send.setVisibility(View.INVISIBLE);

		HashMap<String, Object> params = new HashMap<String, Object>();

		// params for server cloud code
		params.put("senderName", userName);
		params.put("receiverUserId", opponentId);
		params.put("gameId", gameId);

		// format the time as ISO 8601 in UTC
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// The pattern writes a literal 'Z', so the formatter must use UTC for the text to be a
		// true UTC timestamp.
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		final Date dt = new Date();
		// The value is final so the success callback echoes exactly the timestamp that was sent to
		// the server.
		final String strValue = timeFormat.format(dt);

		// send the message as a json model
		JSONArray jsonarray = new JSONArray();
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("message", message);
			jsonobject.put("userId", userId);
			jsonobject.put("time", strValue);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		jsonarray.put(jsonobject);
		// Passing the JSON text through Gson with List.class gives plain Java lists and maps,
		// which the cloud call accepts as parameters.
		params.put("message", new Gson().fromJson(jsonarray.toString(), List.class));

		ParseUser currentuser = ParseUser.getCurrentUser();
		String currentsessiontoken = currentuser.getSessionToken();

		// send the message
		ParseCloud.callFunctionInBackground("composeMessage", params, new FunctionCallback<Object>() {
			@Override
			public void done(Object object, ParseException e) {
				if (e == null) {
					// A success only adds the message locally; other people's new messages appear
					// the next time the history loads.
					update_message_list(message, userId, strValue);
				} else {

					// Handle the error cases
					// Parse 1.13.1 throws a ParseException subclass, so its message, not its
					// toString, is compared.
					if ("Game ended more than 2 hours".equals(e.getMessage())) {
						// Only this exact server message opens the dialog; any other failure just
						// restores the button and hides the keyboard.
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder
						.setTitle("Oops!");
						builder.setMessage("Start a new game to continue the conversation!");
						builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});
						builder.setPositiveButton("Rematch", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Result code 55 is returned to whichever activity started this
								// one, and then the chat closes.
								ActivityChat.this.setResult(55);
								ActivityChat.this.finish();
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					}

					// This runs for every failure, including the dialog case, so the send button
					// always comes back.
					btn_send_loading.setVisibility(View.INVISIBLE);
					btn_send.setVisibility(View.VISIBLE);
					View view = mActivity.getWindow().getCurrentFocus();

					// hide the keyboard
					if (view != null) {
						InputMethodManager imm = (InputMethodManager) mActivity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mActivity
								.getWindow().getCurrentFocus().getWindowToken(), 0);
					}

				}

			}

		});
	}

	/**
	 * Appends a message that the server has already accepted, with the same timestamp it was sent
	 * with, and then resets the input area.
	 */
	public void update_message_list(String message, String userId, String times) {

		// Create an object
		MessageChat newMessage = new MessageChat();

		// format the message object
		newMessage.message = message;
		newMessage.userId = userId;
		// A locally echoed message is marked unread = 1.
		newMessage.unread = 1;
		newMessage.time = times;
		mMessages.add(newMessage);
		mAdapter.notifyDataSetChanged();
		btn_send_loading.setVisibility(View.INVISIBLE);
		btn_send.setVisibility(View.VISIBLE);
		listview.smoothScrollToPosition(mAdapter.getCount() - 1);
		// The box is cleared only after a successful send, so a failed message stays there to be
		// sent again.
		message_box.setText("");

	}

}
