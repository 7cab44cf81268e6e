/*
 * Runs a store screen that loads the available items from the Parse "Store" class, fills a fixed
 * set of item rows, and greys out rows for game types the user already owns. Tapping a row whose
 * item has no androidSku buys it with coins: a confirmation dialog leads to a "saveTransaction"
 * cloud call and then to do_after_purchase. Tapping a row whose item has an androidSku starts a
 * Google Play billing flow through mHelper. The purchase and consume listeners then reach
 * do_after_purchase_iab, which records the transaction and grants the item through
 * do_after_purchase. Each row finds its item through the storeItems index that setup_view stores
 * as the row's tag. A shared progress dialog, closed by the flows or by a Handler timeout, covers
 * each purchase.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinia.android.ultimatefriendtest.adapter.StoreItemsArrayAdapter;
import com.zenrinia.android.ultimatefriendtest.datastructure.Constants;
import com.zenrinia.android.util.IabHelper;
import com.zenrinia.android.util.IabResult;
import com.zenrinia.android.util.Inventory;
import com.zenrinia.android.util.Purchase;
import com.zenrinia.android.util.UIUtils;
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
import com.parse.RefreshCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import com.google.gson.Gson;

/**
 * Implements FlurryAdListener so that spaceDidReceiveAd can show the footer banner. onCreate
 * registers the listener only for users who are not ad-free.
 */
public class ActivityStore2  extends Activity implements FlurryAdListener{
	/**
	 * Static, so it is shared by every instance of this screen. Each setWaitScreen(true) replaces
	 * it, and both setWaitScreen(false) and m_runnable dismiss whichever dialog is current.
	 */
	private static Dialog progressDialog;
	/**
	 * Row views reach items by position in this list, so its order must stay the same as when
	 * setup_view wrote the indexes into the tags.
	 */
	private ArrayList<ParseObject> storeItems;
	private ArrayList<View> listStoreView;
	/**
	 * Each clickable row keeps its storeItems index as its default tag. The rows for game types
	 * and ad-free also carry a string under R.id.store_tag.
	 */
	private View s_ad_free, s_boom_1, s_boom_5, s_birthday, s_workplace_hometown, s_education, s_links, s_status, s_1000_coin, s_10000_coin, progress_bar;
	private TextView s_ad_free_text, s_ad_free_cost, s_boom_1_text, s_boom_1_cost, s_boom_5_text, s_boom_5_cost, s_birthday_text, s_birthday_cost;
	private TextView s_workplace_hometown_text, s_workplace_hometown_cost, s_education_text, s_education_cost, s_links_text, s_links_cost, s_status_text, s_status_cost;
	private TextView  s_1000_coin_text, s_1000_coin_cost;
	/**
	 * Only rows that update_game_types_ui can grey out have a cost holder, whose background it
	 * changes.
	 */
	private View s_ad_free_cost_holder, s_birthday_cost_holder, s_workplace_hometown_cost_holder, s_education_cost_holder, s_links_cost_holder, s_status_cost_holder;
	private ImageView btn_store, btn_close;
	private Activity mActivity;
	private Handler m_handler;
	private StoreItemsArrayAdapter mStoreItemsArrayAdapter;
	private LinearLayout store_holder;
	private TextView user_coin;
    private TextView s_10000_coin_text;
    private TextView s_10000_coin_cost;
    
    private FrameLayout flurry_footer;
    /**
     * Stays false until the first onResume, so that call only flips it, and later resumes take the
     * other branch.
     */
    private Boolean runResumeAd = false;
    
    // Debug tag, for logging
    static final String TAG = "Store";
    
    /**
     * Billing helper. onDestroy disposes it and sets it to null.
     */
    private IabHelper mHelper;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		
		// bind views from the layout
		mActivity = this;
		listStoreView = new ArrayList<View>();
		// The layout must be set before the findViewById calls below; without it they would find
		// no views.
		setContentView(R.layout.store_layout);
		m_handler = new Handler();
		
		storeItems = new ArrayList<ParseObject>();
		
		mStoreItemsArrayAdapter = new StoreItemsArrayAdapter(this, R.id.item_name, storeItems);
		
		s_ad_free = findViewById(R.id.s_ad_free);
		s_ad_free_text = (TextView) findViewById(R.id.s_ad_free_text);
		s_ad_free_cost = (TextView) findViewById(R.id.s_ad_free_cost);
		s_ad_free_cost_holder = findViewById(R.id.s_ad_free_cost_holder);
		
		
		
		
		s_boom_1 = findViewById(R.id.s_boom_1);
		s_boom_1_text = (TextView) findViewById(R.id.s_boom_1_text);
		s_boom_1_cost = (TextView) findViewById(R.id.s_boom_1_cost);
		
		
		s_boom_5 = findViewById(R.id.s_boom_5);
		s_boom_5_text = (TextView) findViewById(R.id.s_boom_5_text);
		s_boom_5_cost = (TextView) findViewById(R.id.s_boom_5_cost);
		
		
		s_birthday = findViewById(R.id.s_birthday);
		s_birthday_text = (TextView) findViewById(R.id.s_birthday_text);
		s_birthday_cost = (TextView) findViewById(R.id.s_birthday_cost);
		s_birthday_cost_holder = findViewById(R.id.s_birthday_cost_holder);
		
		
		
		
		s_workplace_hometown = findViewById(R.id.s_workplace_hometown);
		s_workplace_hometown_text = (TextView) findViewById(R.id.s_workplace_hometown_text);
		s_workplace_hometown_cost = (TextView) findViewById(R.id.s_workplace_hometown_cost);
		s_workplace_hometown_cost_holder = findViewById(R.id.s_workplace_hometown_cost_holder);
		
		s_education = findViewById(R.id.s_education);
		s_education_text = (TextView) findViewById(R.id.s_education_text);
		s_education_cost = (TextView) findViewById(R.id.s_education_cost);
		s_education_cost_holder = findViewById(R.id.s_education_cost_holder);
		
		s_links = findViewById(R.id.s_links);
		s_links_text = (TextView) findViewById(R.id.s_links_text);
		s_links_cost = (TextView) findViewById(R.id.s_links_cost);
		s_links_cost_holder = findViewById(R.id.s_links_cost_holder);
		
		s_status = findViewById(R.id.s_status);
		s_status_text = (TextView) findViewById(R.id.s_status_text);
		s_status_cost = (TextView) findViewById(R.id.s_status_cost);
		s_status_cost_holder = findViewById(R.id.s_status_cost_holder);
		
		
		s_1000_coin = findViewById(R.id.s_1000_coin);
		s_1000_coin_text = (TextView) findViewById(R.id.s_1000_coin_text);
		s_1000_coin_cost = (TextView) findViewById(R.id.s_1000_coin_cost);
		
		
		s_10000_coin = findViewById(R.id.s_10000_coin);
		s_10000_coin_text = (TextView) findViewById(R.id.s_10000_coin_text);
		s_10000_coin_cost = (TextView) findViewById(R.id.s_10000_coin_cost);
		
		
		btn_close = (ImageView) findViewById(R.id.btn_close);
		
		progress_bar = findViewById(R.id.progress_bar);
		store_holder = (LinearLayout) findViewById(R.id.store_holder);
		user_coin = (TextView) findViewById(R.id.user_coin);
		
		
		flurry_footer = (FrameLayout) findViewById(R.id.flurry_footer_frame);
		
        
        // Shows the cached coin total right away. fetch_coin later replaces it with the refreshed
        // value. The null check leaves the text unchanged for a user with no sumCoins field.
        if (ParseUser.getCurrentUser().getNumber("sumCoins") != null)
        	user_coin.setText(ParseUser.getCurrentUser().getNumber("sumCoins").toString());
        
        // The value 8 is View.GONE. check_user_bought makes the same call with the two views
        // swapped once ownership is known.
        UIUtils.toggle_view(store_holder,progress_bar,8);
        
        
        // Only items flagged isAvailable are fetched. The items' positions in the result become
        // the row tags.
        ParseQuery<ParseObject> PQ_storeItems = ParseQuery.getQuery("Store");
        PQ_storeItems.whereEqualTo("isAvailable", true);
        PQ_storeItems.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> objects, ParseException e) {
				// check_user_bought must run after setup_view, because update_game_types_ui
				// compares against the store_tag values that setup_view sets.
				if (objects.size() > 0) {
					storeItems = (ArrayList<ParseObject>)objects;
					setup_view(storeItems);
					check_user_bought();
				}
			}
		});
        
        // One listener serves every row. It reads the Integer tag that setup_view set on the row
        // to find the item.
        View.OnClickListener storeItemListener = new View.OnClickListener(){
			@Override public void onClick(View v) { 
				final ParseObject current_storeitem = storeItems.get((Integer)v.getTag());
				// An androidSku that is missing, "undefined" or blank marks the item as paid with
				// coins. Any other value is sent to Play billing.
				if ((current_storeitem.getString("androidSku") == null || current_storeitem.getString("androidSku").equals("undefined") || current_storeitem.getString("androidSku").equals(null) || current_storeitem.getString("androidSku").equals(""))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					// For example, an item named "Links" priced 300 gives "Do you want to buy
					// Links for 300 coins?".
					builder.setMessage("Do you want to buy " + current_storeitem.getString("itemName") + " for " + current_storeitem.getNumber("itemPrice") + " coins?");
					builder.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   setWaitScreen(true);
				        	   // The user is refreshed first so the check below uses the server's
				        	   // coin balance rather than the cached one.
				        	   ParseUser.getCurrentUser().refreshInBackground(new RefreshCallback() {
			        			   public void done(ParseObject object, ParseException e) {
			        				   if (e == null) {
			        					   // Both casts require the stored numbers to be integers.
			        					   // For example, 150 coins against a price of 200 fails
			        					   // the check and shows "Not enough Coins, you need 200".
			        					   int current_coins = (Integer) ParseUser.getCurrentUser().getNumber("sumCoins");
			        					   int current_price = (Integer) current_storeitem.getNumber("itemPrice");
			        					   if (current_coins >= current_price) {
			        						   // Describes a coin spend: isEarn and isInAppPurchase
			        						   // are false, quantity is 1, and totalAmount is the
			        						   // item price in coins.
			        						   HashMap<String, Object> params = new HashMap<String, Object>();
				        					   params.put("platform", "android");
				           			           params.put("userId", ParseUser.getCurrentUser().getObjectId());
				           			           params.put("storeItemId", current_storeitem.getObjectId());
				           			           params.put("isEarn", false);
				           			           params.put("isInAppPurchase", false);
				           			           params.put("quantity", 1);
				           			           params.put("totalAmount", current_storeitem.getNumber("itemPrice"));
				
				           			           ParseCloud.callFunctionInBackground("saveTransaction", params,
				           					   new FunctionCallback<ParseObject>() {
				           				       public void done(ParseObject object, ParseException e) {
				           				    	   if (e == null) {
				           				    		   if (object != null) {
				           				    			   alert("Done! Your transaction is successful");
				           				    			   fetch_coin();
				           				    			   setWaitScreen(false);
				           				    			   
				           				    			   // The item is granted only after the transaction is
				           				    			   // saved, and do_after_purchase picks the grant from
				           				    			   // the productIdentifier.
				           				    			   do_after_purchase(current_storeitem.getString("productIdentifier"), ParseUser.getCurrentUser().getObjectId());
				           				    		   }
				           				    	   }
				           				    	   else {
				           				    		   Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
				           				    		   setWaitScreen(false);
				           				    	   }
				           				       }
				           			           });   			   
			        					   }
			        					   else {
			        						   alert("Not enough Coins, you need " + current_price);
			        						   setWaitScreen(false);
			        					   }
			        				   }
			        				   else {
			        					   alert("Cannot fetch current coins, please try again");
			        					   setWaitScreen(false);
			        				   }
			        			   }
			           			});  
				           } });
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) { } });
					AlertDialog dialog = builder.create();
					// requestWindowFeature has to come before show, because a window feature
					// cannot be requested once the dialog content is set.
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.show();				
				}
				else {
					// The wait dialog stays up until the purchase listener, the consume listener
					// or the m_runnable timeout closes it.
					setWaitScreen(true);
					
					String payload = "";
					String sku = current_storeitem.getString("androidSku");
					Log.d(TAG, "Launching purchase flow for " + sku);
					// RC_REQUEST tags the billing activity, and onActivityResult passes the result
					// to mHelper, which calls mPurchaseFinishedListener.
					mHelper.launchPurchaseFlow(mActivity, sku, RC_REQUEST, mPurchaseFinishedListener, payload);
				}
			}
        };
        
        
        s_ad_free.setOnClickListener(storeItemListener);
        s_boom_1.setOnClickListener(storeItemListener);
        s_boom_5.setOnClickListener(storeItemListener);
        s_birthday.setOnClickListener(storeItemListener);
        s_workplace_hometown.setOnClickListener(storeItemListener);
        s_education.setOnClickListener(storeItemListener);
        s_links.setOnClickListener(storeItemListener);
        s_status.setOnClickListener(storeItemListener);
        s_1000_coin.setOnClickListener(storeItemListener);
        s_10000_coin.setOnClickListener(storeItemListener);
        
        listStoreView.add(s_birthday);
        listStoreView.add(s_workplace_hometown);
        listStoreView.add(s_education);
        listStoreView.add(s_links);
        listStoreView.add(s_status);
        
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        // Setup is asynchronous. Only on success does it query the inventory, so purchases already
        // owned get consumed or applied on entry.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
                
            }
        });
		
		// Closing goes through onBackPressed so that the result code 31 and the slide-out
		// animation also apply to this button.
		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Parse's getBoolean yields false for a missing field, so users without isAdFree also get
		// the ad listener.
		if (ParseUser.getCurrentUser().getBoolean("isAdFree") == false)
			FlurryAds.setAdListener(this);
		
		
		// Records the screen load in both Google Analytics and Flurry under the same path string.
		EasyTracker.getInstance(this).set("&cd", "/store_loaded");
		FlurryAgent.logEvent("/store_loaded");
    }
	
    // fill the store item views from the fetched store items
    private void setup_view(ArrayList<ParseObject> tStoreItems){
    	
		// Each fetched item is matched by productIdentifier to one fixed row, and the loop index
		// is stored as that row's tag. Items with unknown identifiers are skipped. For example,
		// the item at index 3 with identifier "whereAndWhen.birthday" gives s_birthday the tag 3
		// and the store_tag "birthday", so a tap reads storeItems.get(3).
		for (int i=0;i<tStoreItems.size();i++)
		{
			String item_name = tStoreItems.get(i).getString("itemName");
			Number item_cost = tStoreItems.get(i).getNumber("itemPrice");
			
			if (tStoreItems.get(i).getString("productIdentifier").equals("adFree.version.isPromo"))
			{
				s_ad_free.setTag(i);
				s_ad_free.setTag(R.id.store_tag, "adFree");
				s_ad_free_text.setText(item_name);
				// The ad-free row and the two coin-pack rows show a "$" before the price. Rows
				// bought with coins show the bare number.
				s_ad_free_cost.setText("$"+item_cost.toString());
			}
			else if (tStoreItems.get(i).getString("productIdentifier").equals("getBombs.1Bomb"))
			{
				// The bomb rows get no store_tag, so update_game_types_ui never greys them and
				// they stay buyable again and again.
				s_boom_1.setTag(i);
				s_boom_1_text.setText(item_name);
				s_boom_1_cost.setText(item_cost.toString());
			}
			else if (tStoreItems.get(i).getString("productIdentifier").equals("getBombs.5Bombs"))
			{
				s_boom_5.setTag(i);
				s_boom_5_text.setText(item_name);
				s_boom_5_cost.setText(item_cost.toString());
			}
			else if (tStoreItems.get(i).getString("productIdentifier").equals("whereAndWhen.birthday"))
			{
				s_birthday.setTag(i);
				s_birthday.setTag(R.id.store_tag, "birthday");
				s_birthday_text.setText(item_name);
				s_birthday_cost.setText(item_cost.toString());
			}
			else if (tStoreItems.get(i).getString("productIdentifier").equals("whereAndWhen.workplaceOrHometown"))
			{
				s_workplace_hometown.setTag(i);
				s_workplace_hometown.setTag(R.id.store_tag, "hometown");
				s_workplace_hometown_text.setText(item_name);
				s_workplace_hometown_cost.setText(item_cost.toString());
			}
			else if (tStoreItems.get(i).getString("productIdentifier").equals("whereAndWhen.education"))
			{
				s_education.setTag(i);
				s_education.setTag(R.id.store_tag, "educations");
				s_education_text.setText(item_name);
				s_education_cost.setText(item_cost.toString());
			}
			else if (tStoreItems.get(i).getString("productIdentifier").equals("whoAndWhat.links"))
			{
				s_links.setTag(i);
				s_links.setTag(R.id.store_tag, "links");
				s_links_text.setText(item_name);
				s_links_cost.setText(item_cost.toString());
			}
			else if (tStoreItems.get(i).getString("productIdentifier").equals("whoAndWhat.statusUpdates"))
			{
				s_status.setTag(i);
				s_status.setTag(R.id.store_tag, "statuses");
				s_status_text.setText(item_name);
				s_status_cost.setText(item_cost.toString());
			}
			else if (tStoreItems.get(i).getString("productIdentifier").equals("getMoreCoins.1000Coins"))
			{
				s_1000_coin.setTag(i);
				s_1000_coin_text.setText(item_name);
				s_1000_coin_cost.setText("$"+item_cost.toString());
			}
			else if (tStoreItems.get(i).getString("productIdentifier").equals("getMoreCoins.10000Coins"))
			{
				s_10000_coin.setTag(i);
				s_10000_coin_text.setText(item_name);
				s_10000_coin_cost.setText("$"+item_cost.toString());
			}
		}
    }
    
	
    /**
     * Grants a purchase by calling the cloud function for its product group. The groups are
     * separate if statements, and one identifier matches at most one of them. It ends by
     * refreshing the coin display.
     */
    public void do_after_purchase(String productIdentifier, String userId) {
    	
    	// These six identifiers unlock game types. Their gameType strings equal the store_tag
    	// values from setup_view, so update_game_types_ui can grey the matching row. For example,
    	// "whoAndWhat.links" gives "links". "checkins" has no row, so nothing is greyed for it.
    	if (productIdentifier.equals("whereAndWhen.placesAndCheckins") || productIdentifier.equals("whereAndWhen.workplaceOrHometown") ||
    		productIdentifier.equals("whoAndWhat.statusUpdates") || productIdentifier.equals("whoAndWhat.links") || 
    		productIdentifier.equals("whereAndWhen.education") || productIdentifier.equals("whereAndWhen.birthday")) {
    		
    		String game_type = "";
    		
    		if (productIdentifier.equals("whereAndWhen.placesAndCheckins"))
    			game_type = "checkins";
    		else if (productIdentifier.equals("whereAndWhen.workplaceOrHometown"))
    			game_type = "hometown";
    		else if (productIdentifier.equals("whoAndWhat.statusUpdates"))
    			game_type = "statuses";
    		else if (productIdentifier.equals("whoAndWhat.links"))
    			game_type = "links";
    		else if (productIdentifier.equals("whereAndWhen.education"))
    			game_type = "educations";
    		else if (productIdentifier.equals("whereAndWhen.birthday"))
    			game_type = "birthday";
    		
    		
    		HashMap<String, Object> params = new HashMap<String, Object>();
	        params.put("userId", ParseUser.getCurrentUser().getObjectId());
	        params.put("source", "store");
	        params.put("gameType", game_type);
	        
	        // The anonymous callback below can only capture a final local, hence this copy of
	        // game_type.
	        final String game_type_final = game_type;
	
	        ParseCloud.callFunctionInBackground("updateUserGameTypes", params,
			   new FunctionCallback<ParseObject>() {
			       public void done(ParseObject object, ParseException e) {
			    	   if (e == null) {
			    		   if (object != null) {
			    			   update_game_types_ui(game_type_final);
			    			   Toast.makeText(getApplicationContext(), "Game Types updated", Toast.LENGTH_SHORT).show();
			    		   }
			    	   }
			    	   else
			    		   Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			       }
			   });   		
    	}
    	
    	 if (productIdentifier.equals("1000_coins_0.99") || productIdentifier.equals("10000_coins_1.99")) {
    		 HashMap<String, Object> params = new HashMap<String, Object>();
	         params.put("userId", ParseUser.getCurrentUser().getObjectId());
	         params.put("source", "store");
	         
	         // Maps the pack to the amount credited: "1000_coins_0.99" gives 1000, and any other
	         // identifier in this branch gives 10000.
	         params.put("coinValue", (productIdentifier.equals("1000_coins_0.99")? 1000 : 10000));
	         
	         ParseCloud.callFunctionInBackground("earnGameCoins", params,
			 new FunctionCallback<ParseObject>() {
			       public void done(ParseObject object, ParseException e) {
			    	   if (e == null) {
			    		   if (object != null) {
			    			   Toast.makeText(getApplicationContext(), "Coins updated", Toast.LENGTH_SHORT).show();
			    		   }
			    	   }
			    	   else
			    		   Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			       }
			 });   		
    	}
    	 
    	 
    	if (productIdentifier.equals("getBombs.1Bomb") || productIdentifier.equals("getBombs.5Bombs")) {
    		HashMap<String, Object> params = new HashMap<String, Object>();
	        params.put("userId", ParseUser.getCurrentUser().getObjectId());
	        params.put("source", "store");
	        params.put("isUsed", false);
	        // Maps the pack to a bomb count: "getBombs.1Bomb" gives 1, and the other identifier
	        // gives 5. isUsed false records the bombs as unspent.
	        params.put("quantity", (productIdentifier.equals("getBombs.1Bomb")? 1 : 5));
	        
	        
	        ParseCloud.callFunctionInBackground("updateGameBombs", params,
			 new FunctionCallback<ParseObject>() {
			       public void done(ParseObject object, ParseException e) {
			    	   if (e != null)
			    		   Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			       }
			 });   		
    	}
    	
    	// Ad-free is granted by setting isAdFree through the "updateUserBackpack" cloud function
    	// rather than by a transaction.
    	if (productIdentifier.equals("ad_free_1.99")) {
    		HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("userId", ParseUser.getCurrentUser().getObjectId());
            params.put("isAdFree", true);
           
            
            ParseCloud.callFunctionInBackground("updateUserBackpack", params,
    		 new FunctionCallback<ParseObject>() {
    		       public void done(ParseObject object, ParseException e) {
    		    	   if (e == null) {
    		    		   if (object != null) {
    		    			   Toast.makeText(getApplicationContext(), "Ad Free updated", Toast.LENGTH_SHORT).show();
    		    		   }
    		    	   }
    		    	   else
    		    		   Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
    		       }
    		 });       	}
    	
    	
    	// This runs as soon as the cloud calls above are queued, not after they finish, so the
    	// balance it shows may come from before the grant.
    	fetch_coin();
        
        IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d(TAG, "Query inventory finished.");
                
                if (result.isFailure()) {
                    complain("Failed to query inventory: " + result);
                    return;
                }
                
                Log.d(TAG, "Query inventory was successful.");
                
                /*
                 * Check for items we own. Notice that for each purchase, we check
                 * the developer payload to see if it's correct! See
                 * verifyDeveloperPayload().
                 */
                
                // Do we have unconsumed 1000 coins?
                Purchase a1000Purchase = inventory.getPurchase("1000_coins_0.99");
                if (a1000Purchase != null && verifyDeveloperPayload(a1000Purchase)) {
                    Log.d(TAG, "We have 1000_coins_0.99. Consuming it.");
                    mHelper.consumeAsync(inventory.getPurchase("1000_coins_0.99"), mConsumeFinishedListener);
                    return;
                }
                
                // Do we have unconsumed 10000 coins?
                Purchase a10000Purchase = inventory.getPurchase("10000_coins_0.99");
                if (a1000Purchase != null && verifyDeveloperPayload(a10000Purchase)) {
                    Log.d(TAG, "We have 10000_coins_0.99. Consuming it.");
                    mHelper.consumeAsync(inventory.getPurchase("10000_coins_0.99"), mConsumeFinishedListener);
                    return;
                }
                
                // Do we have the ad free?
                Purchase ad_free_199Purchase = inventory.getPurchase("ad_free_1.99");
                if (ad_free_199Purchase != null && verifyDeveloperPayload(ad_free_199Purchase)) {
                    Log.d(TAG, "We have ad_free_1.99. Disable it.");
                    ParseUser.getCurrentUser().put("isAdFree", true);
                    update_user_adfree_ui();
                    return;
                }
                
                updateUi();
                setWaitScreen(false);
                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
                }
        };
    }
	
	boolean verifyDeveloperPayload(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        
        return true;
    }
	
	/**
	 * Records a Play purchase as a "saveTransaction" with isInAppPurchase true, the store item id
	 * and price chosen by sku, and the receipt. Only once that is saved does it call
	 * do_after_purchase with the same sku.
	 */
	public void do_after_purchase_iab(final String sku, final Purchase purchase) {
	
		String current_storeitem_objectid = "";
		Number current_storeitem_price = 0;
		
		if (sku.equals("1000_coins_0.99")) {
			current_storeitem_objectid = "lWl5QRe3JO";
			current_storeitem_price = 0.99;
		}
		else if (sku.equals("10000_coins_1.99")) {
			current_storeitem_objectid = "PqJSM6IQ15";
			current_storeitem_price = 1.99;
		}
		else if (sku.equals("ad_free_1.99")) {
			current_storeitem_objectid = "wwqyWvEgVA";
			current_storeitem_price = 1.99;
		}
		
		
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		   params.put("platform", "android");
           params.put("userId", ParseUser.getCurrentUser().getObjectId());
           params.put("storeItemId", current_storeitem_objectid);
           params.put("isEarn", false);
           params.put("isInAppPurchase", true);
           params.put("quantity", 1);
           
           // The purchase JSON is wrapped in brackets so it parses as a one-element array. For
           // example, {"orderId":"x"} becomes [{"orderId":"x"}]. Gson then turns it into a List so
           // the cloud call receives an array.
           String receipt_string = purchase.getOriginalJson();
           receipt_string = '[' + receipt_string + ']';
           
           JSONArray receipt_jsonarray = null;
           try {
        	     receipt_jsonarray = new JSONArray(receipt_string);
        	} catch (JSONException e1) {
        	    e1.printStackTrace();
        	}
           params.put("receipt", new Gson().fromJson(receipt_jsonarray.toString(), List.class));
           params.put("totalAmount", current_storeitem_price);
           
           ParseCloud.callFunctionInBackground("saveTransaction", params,
			   new FunctionCallback<ParseObject>() {
			       public void done(ParseObject object, ParseException e) {
			    	   if (e == null) {
			    		   if (object != null) {
			    			   alert("Done! Your transaction is successful");
			    			   fetch_coin();
			    			   // The sku is passed as the productIdentifier. For
			    			   // "1000_coins_0.99", "10000_coins_1.99" and "ad_free_1.99" it
			    			   // matches the coin and ad-free branches of do_after_purchase.
			    			   do_after_purchase(sku, ParseUser.getCurrentUser().getObjectId());        			  
			    		   }
			    	   }
			    	   else {
			    		   alert(e.toString());
			    		   Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			    	   }
			       }
			 });
	}
	
	// Listener that's called when we finish querying the items and subscription states
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Owned items are checked in the order 1000 coins, 10000 coins, ad-free. Each match
        // returns at once, so one callback acts on at most one owned item.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }
            
            Log.d(TAG, "Query inventory was successful.");
            
            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */
            
            // Do we have unconsumed 1000 coins?
            Purchase a1000Purchase = inventory.getPurchase("1000_coins_0.99");
            if (a1000Purchase != null && verifyDeveloperPayload(a1000Purchase)) {
                Log.d(TAG, "We have 1000_coins_0.99. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase("1000_coins_0.99"), mConsumeFinishedListener);
                return;
            }
            
            // Do we have unconsumed 10000 coins?
            Purchase a10000Purchase = inventory.getPurchase("10000_coins_1.99");
            if (a10000Purchase != null && verifyDeveloperPayload(a10000Purchase)) {
                Log.d(TAG, "We have 10000_coins_1.99. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase("10000_coins_1.99"), mConsumeFinishedListener);
                return;
            }
            
            // Do we have the ad free?
            Purchase ad_free_199Purchase = inventory.getPurchase("ad_free_1.99");
            if (ad_free_199Purchase != null && verifyDeveloperPayload(ad_free_199Purchase)) {
                Log.d(TAG, "We have ad_free_1.99. Disable it.");
                // Sets the flag on the cached user object so that update_user_adfree_ui reads it
                // back and greys the ad-free row.
                ParseUser.getCurrentUser().put("isAdFree", true);
                update_user_adfree_ui();
                return;
            }
            
            updateUi();
            // The wait dialog is closed here only when nothing owned was found. After a consume,
            // mConsumeFinishedListener closes it.
            setWaitScreen(false);
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");  
        }
    };
	
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failed purchase closes the wait dialog. Ad-free is recorded at once. Coin packs are
        // consumed first, and the consume listener records them.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                setWaitScreen(false);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                setWaitScreen(false);
                return;
            }
            
            Log.d(TAG, "Purchase successful.");
            if (purchase.getSku().equals("ad_free_1.99")) {

            	do_after_purchase_iab("ad_free_1.99", purchase);
            }
            else if (purchase.getSku().equals("1000_coins_0.99")) {
                // coins are consumable, so consume them
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            else if (purchase.getSku().equals("10000_coins_1.99")) {
                // coins are consumable, so consume them
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            
        }
    };
    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only a successful consume records the coin transaction through do_after_purchase_iab.
        // Whatever the result, the UI refresh and the wait-dialog dismissal below run.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
            	
            	if (purchase.getSku().equals("1000_coins_0.99")) {
            	   Log.d(TAG, "Consumption successful. do_after_purchase.");
            	   do_after_purchase_iab("1000_coins_0.99", purchase);
            	}

            	else if (purchase.getSku().equals("10000_coins_1.99")) {
                	   Log.d(TAG, "Consumption successful. do_after_purchase.");
                	   do_after_purchase_iab("10000_coins_1.99", purchase);
                }
            	
            }
            else {
                complain("Error while consuming: " + result);
            }
            updateUi();
            setWaitScreen(false);
            Log.d(TAG, "End consumption flow.");
        }
    };
    
    
    /**
     * The billing result must be passed to mHelper, or mPurchaseFinishedListener is never called
     * after launchPurchaseFlow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
    
    /**
     * Disposing releases the billing helper, and setting it to null afterwards keeps it from being
     * used again after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // very important:
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
    
    /**
     * Called after the inventory query and after each consume, and its body is empty.
     */
    public void updateUi() {
    	
    }
    
    /**
     * launchPurchaseFlow starts the billing activity with this request code. onActivityResult then
     * gives every result to mHelper.handleActivityResult before the superclass handles what is
     * left.
     */
    static final int RC_REQUEST = 10001;
    
    /**
     * With true, it shows a new indeterminate dialog and restarts the timeout through
     * onProgressBar. With false, it dismisses the current dialog, if there is one.
     */
    void setWaitScreen(boolean set) {
        if (set) {
        	progressDialog = ProgressDialog.show(this, "", "Processing...", true);
        	onProgressBar();
        }
        else {
            if(progressDialog!=null) 
            	progressDialog.dismiss();
        }
    }
    
    /**
     * Logs at error level and also shows the same text to the user in an alert with the "Error: "
     * prefix.
     */
    void complain(String message) {
        Log.e(TAG, "**** Store Error: " + message);
        alert("Error: " + message);
    }
    
    /**
     * Shows a modal message with a single OK button that only closes it.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
	
    // fetch user coin
 	public void fetch_coin() {  
   	   ParseUser.getCurrentUser().refreshInBackground(new RefreshCallback() {
   		   public void done(ParseObject object, ParseException e) {
   			   if (e == null) {
   				   if (object.getNumber("sumCoins") != null)
   		    	        user_coin.setText(((Integer)object.getNumber("sumCoins")).toString());
   			   }
   			   else 
   				   Toast.makeText(mActivity, e.toString(), Toast.LENGTH_LONG).show();
   		   }
       	});  
   	}  
 	
 	
 	

 	/**
 	 * Asks the "getUserGameTypes" cloud function for the user's owned game types and greys each
 	 * matching row, then checks ad-free. Both the success and the error path swap the progress bar
 	 * back to the store rows.
 	 */
 	private void check_user_bought() {
 			 HashMap<String, Object> params = new HashMap<String, Object>();
 	         String userId = ParseUser.getCurrentUser().getObjectId();
 		     params.put("userId", userId);
 	         ParseCloud.callFunctionInBackground("getUserGameTypes", params,
 			   new FunctionCallback<List<Object>>() {
 			       public void done(List<Object> result, ParseException e) {
 			       	// The cloud result is wrapped in a JSONArray so each element can be read as an
 			       	// object with a "gameType" string.
 			       	JSONArray object = new JSONArray(result);
 			    	   if (e == null) {
 			    		   
 			    		   for (int i=0; i<object.length(); i++){
 			    			   String gametype = null;
							try {
								gametype = object.getJSONObject(i).getString("gameType");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							update_game_types_ui(gametype);
 			    		   }
 			    		   
 			    		   update_user_adfree_ui();
 				   		   
 			    		   UIUtils.toggle_view(progress_bar,store_holder,8);

 			    	   }
 			    	   else {
 			    		 
 			    		   UIUtils.toggle_view(progress_bar,store_holder,8);
 			    	   }
 			       }
 			   });   	
 		}  
    
    
 	/**
 	 * Compares gametype against each row's store_tag and disables the first match, greying its
 	 * label and cost holder. A string with no matching tag, such as "checkins", changes nothing.
 	 * For example, "educations" matches s_education, whose tag setup_view set.
 	 */
 	public void update_game_types_ui(String gametype) {
	    if (gametype.equals(s_ad_free.getTag(R.id.store_tag))) {
		   s_ad_free.setClickable(false);
		   s_ad_free.setFocusable(false);
		   s_ad_free_text.setBackgroundColor(Color.parseColor("#CCCCCC")); 
		   s_ad_free_cost_holder.setBackgroundColor(Color.parseColor("#AAAAAA"));
	    }
	    else if (gametype.equals(s_birthday.getTag(R.id.store_tag))) {
		    s_birthday.setClickable(false);
		    s_birthday.setFocusable(false);
		    s_birthday_text.setBackgroundColor(Color.parseColor("#CCCCCC"));     
		    s_birthday_cost_holder.setBackgroundColor(Color.parseColor("#AAAAAA"));
	    }
	    else if (gametype.equals(s_workplace_hometown.getTag(R.id.store_tag))) {
		    s_workplace_hometown.setClickable(false);
		    s_workplace_hometown.setFocusable(false);
		    s_workplace_hometown_text.setBackgroundColor(Color.parseColor("#CCCCCC"));   
		    s_workplace_hometown_cost_holder.setBackgroundColor(Color.parseColor("#AAAAAA"));
	    }
	    else if (gametype.equals(s_education.getTag(R.id.store_tag))) {
		    s_education.setClickable(false);
		    s_education.setFocusable(false);
		    s_education_text.setBackgroundColor(Color.parseColor("#CCCCCC"));
		    s_education_cost_holder.setBackgroundColor(Color.parseColor("#AAAAAA"));
	    }
	    else if (gametype.equals(s_links.getTag(R.id.store_tag))) {
		    s_links.setClickable(false);
		    s_links.setFocusable(false);
		    s_links_text.setBackgroundColor(Color.parseColor("#CCCCCC"));
		    s_links_cost_holder.setBackgroundColor(Color.parseColor("#AAAAAA"));
	    }
	    else if (gametype.equals(s_status.getTag(R.id.store_tag))) {
		    s_status.setClickable(false);
		    s_status.setFocusable(false);
		    s_status_text.setBackgroundColor(Color.parseColor("#CCCCCC"));
		    s_status_cost_holder.setBackgroundColor(Color.parseColor("#AAAAAA"));
	    }
    }
 	
 	   @Override
    public void onBackPressed() {
 		   // Result code 31 is returned to the calling activity. The transition is overridden
 		   // after super so that it applies to this finish.
 		   setResult(31);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_zero,R.anim.slide_out);
    }
 	   
 	   
 
 	/**
 	 * The coin display is refreshed on every resume, which covers changes made while the screen
 	 * was hidden.
 	 */
 	@Override
 	protected void onResume() { 		
 		fetch_coin();
 		super.onResume();
 		   if (runResumeAd)
 		   {
 			   if (ParseUser.getCurrentUser().getBoolean("isAdFree")==false)
 			   {
 				   
 			   }
 		   }
 	    else
 	    {
 	    	runResumeAd=true;
 	    }
 	}

	/**
	 * Starts the Flurry session and Google Analytics tracking, and asks for a bottom banner in the
	 * footer frame found in onCreate. onStop ends both.
	 */
	public void onStart()
    {
            super.onStart();
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
            FlurryAds.fetchAd(this, "ultimate_android", flurry_footer, FlurryAdSize.BANNER_BOTTOM);
            
            // Google Analytics
		    EasyTracker.getInstance(this).activityStart(this);
 
    }
    
    /**
     * Ends the Flurry session and Google Analytics tracking that onStart began, keeping the two in
     * pairs.
     */
    public void onStop()
    {
            super.onStop();
            FlurryAgent.onEndSession(this);
            
            // Google Analytics
		    EasyTracker.getInstance(this).activityStop(this);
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

	@Override
	public boolean shouldDisplayAd(String adSpace, FlurryAdType arg1) {
		// Every ad space and type is allowed. Whether ads are requested at all depends on the
		// isAdFree check in onCreate.
		return true;
	}

	@Override
	public void spaceDidFailToReceiveAd(String arg0) {
		
	}

	@Override
	public void spaceDidReceiveAd(String adSpace) {
	    // Once the banner fetched in onStart arrives, it is shown in the same footer frame under
	    // the same space name.
	    FlurryAds.displayAd(this, "ultimate_android", flurry_footer);

	}

    /**
     * Uses the game-type greying with "adFree", which equals the store_tag setup_view gives the
     * ad-free row.
     */
    public void update_user_adfree_ui() {
    	if (ParseUser.getCurrentUser().getBoolean("isAdFree")) {
    		update_game_types_ui("adFree");
  	    }
    }
     
    /**
     * Timeout that dismisses the wait dialog after Constants.timer_progress, even if the purchase
     * flow has not called setWaitScreen(false).
     */
    final Runnable m_runnable = new Runnable() {
        public void run() {
             Log.i("sec0dd", "sec0dd");
             if(progressDialog!=null) 
             	progressDialog.dismiss();
        }
    };
     
    /**
     * The pending timeout is removed from the old Handler before the Handler is replaced. So if
     * setWaitScreen(true) is called twice, only the second call's timeout remains.
     */
    public void onProgressBar()
    {
         m_handler.removeCallbacks(m_runnable);
         m_handler = new Handler();
         m_handler.postDelayed(m_runnable, Constants.timer_progress);
    }  
}
