/*
 * Shows the main menu: a list whose header holds the start, how-to-play and store buttons and the
 * user's name, with the coin count and settings button in the main layout. On create it queries
 * the Parse Game class for games where the current user is either player. It sorts them into
 * your-turn, their-turn and finished groups, each led by a local title object, and appends the
 * non-empty groups to the list the adapter displays. Results from the screens it opens either send
 * the user back to the start screen or press Start again.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinia.android.ultimatefriendtest.adapter.MainMenuAdapter2;
import com.zenrinia.android.ultimatefriendtest.datastructure.Game3;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class ActivityMain3 extends Activity {
	private Button btnStart;
	private Button btnHowToPlay;
	private Button btnStore;
	private Activity mActivity;
	private TextView user_coin;
	private TextView user_name;
	private ImageView btn_setting;
	
	 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        
        menu_listview = (ListView)findViewById(R.id.menu_listview);
        
        m_inflater = LayoutInflater.from(getApplicationContext());
        // The header is inflated without a parent, so the three buttons and the name view are
        // looked up inside header_view, while user_coin and btn_setting come from the activity
        // layout.
        header_view  = m_inflater.inflate(R.layout.main_menu_header, null, false);
        
        btnStart = (Button) header_view.findViewById(R.id.btnStart);
        btnHowToPlay = (Button) header_view.findViewById(R.id.btnHowToPlay);
        btnStore = (Button) header_view.findViewById(R.id.btnStore);
        user_coin = (TextView) findViewById(R.id.user_coin);
        user_name = (TextView) header_view.findViewById(R.id.user_name);
        btn_setting = (ImageView) findViewById(R.id.btn_setting);
        
        // Added before setAdapter below, which older ListView versions require for header views.
        menu_listview.addHeaderView(header_view);
        
        mActivity = this;
        // Coin count and name come from the application's userInfo and are set only here.
        user_coin.setText(Integer.toString(((UltimateFriendTestApplication)getApplication()).userInfo.sumCoins));
        user_name.setText(((UltimateFriendTestApplication)getApplication()).userInfo.name);
        btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent =new Intent(mActivity,ActivitySelectFriend2.class);
				// Request codes 12, 3 and 21 are never inspected; onActivityResult branches on the
				// result code alone.
				mActivity.startActivityForResult(mainIntent,12);
				mActivity.overridePendingTransition(R.anim.slide_in_from_btm, R.anim.slide_out_to_btm);
            }
      	});
        
        btnHowToPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent tutorialIntent =new Intent(mActivity,ActivityTutorialChoseMF.class);
			    mActivity.startActivityForResult(tutorialIntent,3);
            } 
      	});
        
        btnStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent storeIntent =new Intent(mActivity,ActivityStore2.class);
				mActivity.startActivity(storeIntent);
				
            }
      	});
        
        btn_setting.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Intent intent =new Intent(mActivity,ActivitySettings.class);
				mActivity.startActivityForResult(intent,21);
            }
      	});
        
        yourTurn = new ArrayList<ParseObject>();
        theirTurn = new ArrayList<ParseObject>();
        gameOver = new ArrayList<ParseObject>();
        gamelist = new ArrayList<ParseObject>();
        // gamelist is the adapter's backing list, so get_game fills it in place and then notifies
        // the adapter instead of setting a new adapter.
        mAdapter = new MainMenuAdapter2(this, R.id.menu_listview, gamelist);
        menu_listview.setAdapter(mAdapter);
        
        get_game();
    }
	ArrayList<Game3> yourTurn2 = new ArrayList<Game3>();
	ArrayList<ParseObject> yourTurn;
	ArrayList<Game3> theirTurn2 = new ArrayList<Game3>();
	ArrayList<ParseObject> theirTurn;
	ArrayList<Game3> gamelist2 = new ArrayList<Game3>();
	ArrayList<ParseObject> gameOver;
	ArrayList<ParseObject> gamelist;
	private MainMenuAdapter2 mAdapter;
	private ListView menu_listview;
	private LayoutInflater m_inflater;
	private View header_view = null;
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 21: Settings logged out. 32: the tutorial's "Start game".
		if(resultCode == 21){
			startActivity(new Intent(mActivity,ActivityGetStarted.class));
			finish();
		}else if(resultCode == 32){
			// Reruns the Start listener, opening friend selection as if the button were tapped.
			btnStart.performClick();
		}
	}
	
	public void get_game(){
		// Two Game queries, one on userId and one on challengerId, are joined with OR, so games
		// where the current user is either player come back in one result.
		ParseQuery<ParseObject> users = ParseQuery.getQuery("Game");
		users.whereEqualTo("userId",ParseUser.getCurrentUser().getObjectId());
		ParseQuery<ParseObject> challenger = ParseQuery.getQuery("Game");
		challenger.whereEqualTo("challengerId",ParseUser.getCurrentUser().getObjectId());
		List<ParseQuery<ParseObject>> query2 = new ArrayList<ParseQuery<ParseObject>>();
	    query2.add(users);
	    query2.add(challenger);
	    //get game
	    ParseQuery<ParseObject> mainQuery = ParseQuery.or(query2);
	    // The userTurn, user and challenger pointers are included so their data arrives with each
	    // game.
	    mainQuery.include("userTurn");
	    mainQuery.include("user");
	    mainQuery.include("challenger");
		mainQuery.findInBackground(new FindCallback<ParseObject>() {
		    public void done(List<ParseObject> objects, ParseException e) {
		    	// On a query error only a toast is shown and the list stays empty.
		    	if (e != null) {
		    		Toast.makeText(ActivityMain3.this, e.toString(), Toast.LENGTH_LONG).show();
		    		return;
		    	}
		        
		    	String user_id = ParseUser.getCurrentUser().getObjectId();
		        
		    	// Local placeholder objects, one per group, each with a fixed userId, a userTurn
		    	// pointer and isGameOver false; each one goes first in its group list.
		    	ParseObject yourTurnTitle = ParseObject.createWithoutData("ParseObject","yourTurnTitle");
		    	ParseObject userturn = ParseObject.createWithoutData("ParseObject","yourTurnTitle");
		    	
		    	yourTurnTitle.put("userId","111");
		    	yourTurnTitle.put("userTurn",userturn);
		    	yourTurnTitle.put("isGameOver",false);
		    	
		    	ParseObject theirTurnTitle = ParseObject.createWithoutData("ParseObject","theirTurnTitle");
		    	ParseObject thierturn = ParseObject.createWithoutData("ParseObject","theirTurnTitle");
		    	
		    	theirTurnTitle.put("userId","222");
		    	theirTurnTitle.put("userTurn",thierturn);
		    	theirTurnTitle.put("isGameOver",false);
		    	
		    	ParseObject gameOverTitle = ParseObject.createWithoutData("ParseObject","gameOverTitle");
		    	ParseObject gameover = ParseObject.createWithoutData("ParseObject","gameOverTitle");
		    	gameOverTitle.put("userId","333");
		    	gameOverTitle.put("userTurn",gameover);
		    	gameOverTitle.put("isGameOver",false);
		    	
		    	yourTurn.add(yourTurnTitle);
		    	theirTurn.add(theirTurnTitle);
		    	gameOver.add(gameOverTitle);
		    	
		    	// A game is your turn when its userTurn id equals yours and isGameOver is false,
		    	// their turn when the id differs and isGameOver is false, and over whenever
		    	// isGameOver is true; for example, userTurn equal to you with isGameOver true
		    	// lands in gameOver.
		    	for (int i = 0; i < objects.size(); i++) {
		    		// Each returned game is expected to carry a userTurn pointer here.
		    		String userTurn = objects.get(i).getParseObject("userTurn").getObjectId();
		    		Boolean isGameOver = objects.get(i).getBoolean("isGameOver");
		    		
		    		if(userTurn.equals(user_id) && !isGameOver){
		    			yourTurn.add(objects.get(i)); 
		    		}else if(!userTurn.equals(user_id) && !isGameOver){
		    			theirTurn.add(objects.get(i)); 
		    		}else{
		    			gameOver.add(objects.get(i)); 
		    		}
		    	}
		    	
		    	// A size above 1 means the group holds at least one game besides its title, so an
		    	// empty group adds no title row; for example, two their-turn games give size 3 and
		    	// three rows.
		    	if(yourTurn.size() > 1){
		    		gamelist.addAll(yourTurn);
		    	}
		    	
		    	if(theirTurn.size() > 1){
		    		gamelist.addAll(theirTurn);
		    	}
		    	if(gameOver.size() > 1){
		    		gamelist.addAll(gameOver);
		    	}
		    	mAdapter.notifyDataSetChanged();
		    }
		});
	}
	public void get_game2(){
	}
}
