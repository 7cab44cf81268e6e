/*
 * Runs the tutorial step where the user picks four friends before the tutorial game starts.
 * onCreate builds the list with a single loading row, disables both OK buttons and calls
 * get_friend, which asks a Parse cloud function for the user's friends. addtoFriendlist then
 * decodes them, picks up to four at random as the default selection, moves those to the top and
 * attaches the scroll listener. The selection lives in the adapter's fren_selected and
 * fren_selected_name lists: check_num_of_selected reads it to set button state and titles, and
 * get_selected_value copies it into the Bundle passed to the game.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinia.android.ultimatefriendtest.adapter.TutorialSelectMutualAdapter;
import com.zenrinia.android.ultimatefriendtest.datastructure.Friend;
import com.zenrinia.android.ultimatefriendtest.datastructure.MutualFriend;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import java.util.List;

public class ActivityTutorialChoseMF extends Activity{
	private ArrayList<MutualFriend> mMutualFriend;
	private Activity mActivity;
	private ArrayList<String> mFriendId;
	private ArrayList<Friend> mFriend;
	private ListView listview;
	private ProgressBar sf_loader;
	private ImageView btn_close, btn_store;
	private LayoutInflater m_inflater;
	private View header_view;
	private TutorialSelectMutualAdapter mAdapter;
	private Button cf_ok_btn;
	private TextView cf_title, user_coin, tcf_title;
	private View cf_wrapper, tcf_wrapper, illusion;
	private Button tcf_ok_btn; 
	
    @Override
   protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.tutorial_choose_mf);
	    mActivity = this;
	    mMutualFriend = new ArrayList<MutualFriend>();
	    
	    listview = (ListView)findViewById(R.id.mutual_friend_listview);
	    m_inflater = LayoutInflater.from(mActivity);
	    // The header is inflated with a null parent because addHeaderView below attaches it to the
	    // list; cf_ok_btn, cf_title, sf_loader and cf_wrapper live inside it, so they are looked
	    // up on header_view rather than on the activity.
	    header_view = m_inflater.inflate(R.layout.tutorial_choose_mf_header, null, false);
	    cf_ok_btn =(Button)header_view.findViewById(R.id.cf_ok_btn);
	    cf_title = (TextView)header_view.findViewById(R.id.cf_title);
	    sf_loader = (ProgressBar)header_view.findViewById(R.id.sf_loader);
	    btn_close = (ImageView)findViewById(R.id.btn_close); 
	    user_coin  =(TextView)findViewById(R.id.user_coin);
	    btn_store = (ImageView)findViewById(R.id.btn_store);
	    tcf_wrapper = (View)findViewById(R.id.tcf_wrapper);
	    cf_wrapper = (View)header_view.findViewById(R.id.cf_wrapper);
	    illusion = (View)findViewById(R.id.illusion);
	    tcf_title = (TextView)findViewById(R.id.tcf_title);
	    tcf_ok_btn =(Button)findViewById(R.id.tcf_ok_btn);
	    
	    listview.addHeaderView(header_view);
	    
	    // A placeholder item with isloader set is the list's only row until addtoFriendlist clears
	    // it and fills in real friends.
	    MutualFriend loader = new MutualFriend();
		loader.isloader = true;
	    mMutualFriend.add(loader);
	    mAdapter = new TutorialSelectMutualAdapter(this, R.id.mutual_friend_listview, mMutualFriend);
	    listview.setAdapter(mAdapter);
	    
	    cf_ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both OK buttons launch the game with the same Bundle under the key
				// "ActivityTutorialChoseMF" and request code 3, which onActivityResult checks.
				Intent intent = new Intent (mActivity, ActivityTutorialGame.class);
				intent.putExtra("ActivityTutorialChoseMF", get_selected_value());
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
			}
		});
	    
	    tcf_ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent (mActivity, ActivityTutorialGame.class);
				intent.putExtra("ActivityTutorialChoseMF", get_selected_value());
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
			}
		});
	    
	    btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
        
        btn_store.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EasyTracker easyTracker = EasyTracker.getInstance(mActivity);
				easyTracker.set("&cd", "/TutotialChoseMutualFriend/coin_store_loaded");
				FlurryAgent.logEvent("/TutotialChoseMutualFriend/coin_store_loaded");
				Intent intent = new Intent(mActivity, ActivityStore2.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_btm, R.anim.slide_out_to_btm);
			}
		});
        
        // Both OK buttons start disabled; check_num_of_selected enables them once exactly four
        // friends are selected.
        tcf_ok_btn.setClickable(false);
        tcf_ok_btn.setFocusable(false);
        
        cf_ok_btn.setClickable(false);
        cf_ok_btn.setFocusable(false);
	    
	    get_friend();
	    EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "/tutorial_loaded");
		FlurryAgent.logEvent("/tutorial_loaded");
    }
    
    /**
     * Sends the current user's objectId as "userId" to the "getFriends" cloud function; the
     * callback runs asynchronously.
     */
    private void get_friend() {
    	HashMap<String, String> params = new HashMap<String, String>();
		ParseUser user = ParseUser.getCurrentUser();
		String userId = user.getObjectId();
		params.put("userId",userId);
		
		ParseCloud.callFunctionInBackground("getFriends", params, new FunctionCallback<List<Object>>() {
			  public void done(List<Object> result, ParseException e) {
			  	// The result list is wrapped in a JSONArray before the error check, so a failed
			  	// call still reaches this line.
			  	JSONArray object = new JSONArray(result);
			      if (e == null) {
			    	  addtoFriendlist(object);
			    	  
			      } else {
			    	  // On failure the exception text is shown and the list keeps its loading row.
			    	  Toast.makeText(mActivity, e.toString(), Toast.LENGTH_LONG).show();
			      }
			  }
			});
    }
    
    /**
     * Decodes the friend JSON into MutualFriend objects through Gson; the TypeToken supplies the
     * full ArrayList<MutualFriend> type, which a plain class literal could not.
     */
    public void addtoFriendlist(JSONArray object){
    	Gson gson = new Gson();
    	ArrayList<MutualFriend> tMutualFriend = gson.fromJson(object.toString(),
				new TypeToken<ArrayList<MutualFriend>>(){}.getType());
    	
    	mMutualFriend.clear();
    	
    	//random 4 friend as default selection
    	ArrayList<MutualFriend>tMutualFriend2 = new ArrayList<MutualFriend>();
		Random rng = new Random();
		int number_of_Rmf_need = 4;
		// The count is four when more than three friends exist, otherwise every friend: 6 friends
		// gives 4, 2 friends gives 2, and 0 friends gives 0, so the loop is skipped.
		if(tMutualFriend.size()>3)
			number_of_Rmf_need = 4;
		else
			number_of_Rmf_need = tMutualFriend.size();
		
		// Each pick moves the friend from tMutualFriend into tMutualFriend2 and removes it from
		// the source, so the same index cannot be drawn twice. With 6 friends and a random pick of
		// index 2, that friend is marked checked, its id and name are added to the adapter's
		// selection, and the source shrinks to 5.
		while (mAdapter.fren_selected.size()<number_of_Rmf_need){
			int next = rng.nextInt(tMutualFriend.size());
			mAdapter.fren_selected.add(tMutualFriend.get(next).id);
			mAdapter.fren_selected_name.add(tMutualFriend.get(next).name);
			tMutualFriend.get(next).isChecked = true;
			tMutualFriend2.add(tMutualFriend.get(next));
			tMutualFriend.remove(next);
		}
		
		// The picked friends are inserted at position 0, so the default selection appears at the
		// top of the list.
		tMutualFriend.addAll(0, tMutualFriend2);
		
    	mMutualFriend.clear();
    	mMutualFriend.addAll(tMutualFriend);
    	mAdapter.notifyDataSetChanged();
    	check_num_of_selected();
    	sf_loader.setVisibility(View.GONE);
    	
    	//add scroll listener to change header
    	final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tcf_wrapper.getLayoutParams();

        // The listener is attached only if the list already has a first child view at this point.
        if (listview.getChildAt(0) != null) {
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                // The threshold is how far the list can scroll before the in-header bar is
                // covered. For example, a header 300 px tall, a top margin of 20 and a bar height
                // of 60 give 220, so while the header row is first and scrolled less than 220 px,
                // the header's own bar shows. Past that, the pinned tcf_wrapper and the illusion
                // view show instead.
                if (header_view.getHeight() -lp.topMargin - tcf_wrapper.getHeight() > (-listview.getChildAt(0).getTop()) && firstVisibleItem==0) {
                	cf_wrapper.setVisibility(View.VISIBLE);
                	tcf_wrapper.setVisibility(View.INVISIBLE);
                	illusion.setVisibility(View.INVISIBLE);
                } else {
                	tcf_wrapper.setVisibility(View.VISIBLE);
                	cf_wrapper.setVisibility(View.INVISIBLE);
                	illusion.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    }
    
    /**
     * The OK buttons turn green and clickable only at exactly four selections; any other count
     * greys them out. Both titles show the count, for example "Choose Friends (3/4)".
     */
    public void check_num_of_selected(){
    	if(mAdapter.fren_selected.size() == 4 ){
    		tcf_ok_btn.setClickable(true);
            tcf_ok_btn.setFocusable(true);
            tcf_ok_btn.setBackgroundColor(0xFF7CC242);
            
            cf_ok_btn.setClickable(true);
            cf_ok_btn.setFocusable(true);
            cf_ok_btn.setBackgroundColor(0xFF7CC242);
    	}
    	else {
    		tcf_ok_btn.setClickable(false);
            tcf_ok_btn.setFocusable(false);
            tcf_ok_btn.setBackgroundColor(0xFFAAAAAA);
            
            cf_ok_btn.setClickable(false);
            cf_ok_btn.setFocusable(false);
            cf_ok_btn.setBackgroundColor(0xFFAAAAAA);
    	}
    	cf_title.setText("Choose Friends ("+mAdapter.fren_selected.size()+"/4)");
    	tcf_title.setText("Choose Friends ("+mAdapter.fren_selected.size()+"/4)");
    }
    
    /**
     * The ids and names are copied into new lists so the Bundle does not share the adapter's
     * lists; the keys "selectedfriend" and "selectedfriendName" are what the receiving activity
     * must read.
     */
    public Bundle get_selected_value(){
		Bundle args = new Bundle();
		ArrayList<String>selected_fbId = new ArrayList<String>(mAdapter.fren_selected);
		ArrayList<String>selected_fbName = new ArrayList<String>(mAdapter.fren_selected_name);
		
		args.putStringArrayList("selectedfriend", selected_fbId);
		args.putStringArrayList("selectedfriendName", selected_fbName);
		return args;
	}
	
	 @Override
		public void onBackPressed() {
	    	super.onBackPressed();
	    	overridePendingTransition(R.anim.slide_zero, R.anim.slide_out);
	    }
	 
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			// A result of 31 only closes this screen, while 32 is also set as this activity's own
			// result before finishing, so it passes on to whatever started this activity.
			if (requestCode == 3){
				if (resultCode == 31){
				finish();
				overridePendingTransition(R.anim.slide_zero, R.anim.slide_out);
				}
				if (resultCode == 32){
					setResult(32);
					finish();
					overridePendingTransition(R.anim.slide_zero, R.anim.slide_out);
				}			
			}
		}
	 
	 @Override
		protected void onResume() {
		    super.onResume();
		    // Reads the user's "sumCoins" each time the activity resumes, including after the
		    // store activity closes; a missing value leaves the text unchanged.
		    if(ParseUser.getCurrentUser().getNumber("sumCoins") != null){
		    	user_coin.setText(ParseUser.getCurrentUser().getNumber("sumCoins").toString());
		    }
		}
	 
	 @Override
		protected void onStart() {
			// The analytics sessions start here and end in onStop, matching the activity's visible
			// lifetime.
			super.onStart();
			EasyTracker.getInstance(this).activityStart(this); 
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		}
	 
	 @Override
		protected void onStop() {
			super.onStop();
			EasyTracker.getInstance(this).activityStop(this); 
			FlurryAgent.onEndSession(this);
		}
}
