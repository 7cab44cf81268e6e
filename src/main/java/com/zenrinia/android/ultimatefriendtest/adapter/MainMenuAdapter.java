/*
 * Binds a list of Parse game objects to a ListView menu that groups games into your turn, their
 * turn and game over sections, each headed by a title row. Each item's type comes from its object
 * id and its userTurn and isGameOver fields, compared with the current Parse user's id, and
 * selects one of four row layouts. Game rows show the player's Facebook picture and name, plus up
 * to four pictures from the game's fbFriendPool. Tapping a your-turn row opens
 * ActivityGameConfirmation. Tapping any other game row copies the game into parcels and a Bundle
 * and opens ActivityGameResult.
 */
package com.zenrinia.android.ultimatefriendtest.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Title rows are ordinary ParseObjects whose object id is one of three fixed strings, so the
 * caller must insert them into the same list as the games.
 */
public class MainMenuAdapter extends ArrayAdapter<ParseObject> {

    /**
     * View type ids returned by getItemViewType; they must stay in the range 0 to TYPE_MAX_COUNT -
     * 1, as ListView requires.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_YOUR_TURN = 1;
    private static final int TYPE_THEIR_TURN = 2;
    private static final int TYPE_GAME_OVER = 3;
    private static final int TYPE_MAX_COUNT = TYPE_GAME_OVER + 1;

    /**
     * Scratch state rebuilt on each game row bind, so after a scroll it holds the friend ids of
     * whichever row was bound last.
     */
    private List<String> mMutualFriendIds;
    /**
     * The same list the ArrayAdapter superclass was given, so the positions used here match the
     * adapter's.
     */
    private ArrayList<ParseObject> mTurnList;
    private Context mContext;
    private LayoutInflater mInflater = null;
    /**
     * Reused on each bind to walk the four friend image slots of the current row by index.
     */
    private ArrayList<RemoteImageView> mRemoteImageList;
    private String user_id;
    private ActivityMain3 mActivity;
    /**
     * Set only when a your-turn row is tapped, just before it is sent as an intent extra.
     */
    private String FbFriendPoolString;

    /**
     * The objects list must really be an ArrayList, and a Parse user must be logged in, because
     * the cast and getCurrentUser() run here. The user id is read once, so a user change needs a
     * new adapter.
     */
    public MainMenuAdapter(Context context, int textViewResourceId, List<ParseObject> objects) {
        super(context, textViewResourceId, objects);
        mTurnList = (ArrayList<ParseObject>) objects;
        mContext = context;
        user_id = ParseUser.getCurrentUser().getObjectId();
        mRemoteImageList = new ArrayList<>();
        mInflater = LayoutInflater.from(mContext);
        // The context must be an ActivityMain3, because the row click handlers start activities
        // from it.
        mActivity = (ActivityMain3) context;
        mMutualFriendIds = new ArrayList<>();
    }

    /**
     * Cached child views of one inflated row: title rows fill only turn_title, and game rows fill
     * every field except turn_title.
     */
    private class Holder {
        private TextView turn_title;
        private RemoteImageView t_profile_img;
        private View t_row;
        private TextView t_user_name;
        private ImageView t_action_icon;
        private RemoteImageView t_mf_img1;
        private RemoteImageView t_mf_img2;
        private RemoteImageView t_mf_img3;
        private RemoteImageView t_mf_img4;
    }

    /**
     * Four types let ListView keep a separate recycle pool per layout, so a convertView handed
     * back to getView always came from the layout of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    /**
     * Title ids are checked first, but userTurn is read before that check, so title rows must also
     * carry a userTurn object. Example: with user_id "abc", a game whose userTurn is "abc" and
     * isGameOver false is TYPE_YOUR_TURN, userTurn "xyz" gives TYPE_THEIR_TURN, and any game with
     * isGameOver true gives TYPE_GAME_OVER whoever's turn it is.
     */
    @Override
    public int getItemViewType(int position) {
        String game_object_id = mTurnList.get(position).getObjectId();
        String userTurn = mTurnList.get(position).getParseObject("userTurn").getObjectId();
        Boolean isGameOver = mTurnList.get(position).getBoolean("isGameOver");
        return game_object_id.equals("yourTurnTitle") || game_object_id.equals("theirTurnTitle")
                || game_object_id.equals("gameOverTitle") ? TYPE_TITLE :
                (user_id.equals(userTurn) && isGameOver == false) ? TYPE_YOUR_TURN :
                        (!user_id.equals(userTurn) && isGameOver == false) ? TYPE_THEIR_TURN :
                                TYPE_GAME_OVER;
    }

    /**
     * Inflates or recycles the row for the position's type, then fills it. Recycled rows keep old
     * images and click listeners, so every bind sets them again.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int item_type = getItemViewType(position);

        Holder holder;
        // A new row is inflated and its child views looked up once, then stored as the view's tag
        // so later binds skip findViewById.
        if (convertView == null) {
            holder = new Holder();
            switch (item_type) {
                case TYPE_TITLE:
                    convertView = mInflater.inflate(R.layout.your_their_turn_row, parent, false);
                    holder.turn_title = (TextView) convertView.findViewById(R.id.turn_title);
                    break;

                // The three game layouts are expected to share the same child ids; only the layout
                // file differs.
                case TYPE_YOUR_TURN:
                    convertView = mInflater.inflate(R.layout.your_turn_row, parent, false);
                    holder.t_profile_img = (RemoteImageView) convertView.findViewById(R.id.t_profile_img);
                    holder.t_user_name = (TextView) convertView.findViewById(R.id.t_user_name);
                    holder.t_action_icon = (ImageView) convertView.findViewById(R.id.t_action_icon);
                    holder.t_row = (View) convertView.findViewById(R.id.t_row);
                    holder.t_mf_img1 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img1);
                    holder.t_mf_img2 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img2);
                    holder.t_mf_img3 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img3);
                    holder.t_mf_img4 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img4);
                    break;

                case TYPE_THEIR_TURN:
                    convertView = mInflater.inflate(R.layout.their_turn_row, parent, false);
                    holder.t_profile_img = (RemoteImageView) convertView.findViewById(R.id.t_profile_img);
                    holder.t_user_name = (TextView) convertView.findViewById(R.id.t_user_name);
                    holder.t_action_icon = (ImageView) convertView.findViewById(R.id.t_action_icon);
                    holder.t_row = (View) convertView.findViewById(R.id.t_row);
                    holder.t_mf_img1 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img1);
                    holder.t_mf_img2 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img2);
                    holder.t_mf_img3 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img3);
                    holder.t_mf_img4 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img4);
                    break;

                case TYPE_GAME_OVER:
                    convertView = mInflater.inflate(R.layout.game_over_row, parent, false);
                    holder.t_profile_img = (RemoteImageView) convertView.findViewById(R.id.t_profile_img);
                    holder.t_user_name = (TextView) convertView.findViewById(R.id.t_user_name);
                    holder.t_action_icon = (ImageView) convertView.findViewById(R.id.t_action_icon);
                    holder.t_row = (View) convertView.findViewById(R.id.t_row);
                    holder.t_mf_img1 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img1);
                    holder.t_mf_img2 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img2);
                    holder.t_mf_img3 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img3);
                    holder.t_mf_img4 = (RemoteImageView) convertView.findViewById(R.id.t_mf_img4);
                    break;
            }
            convertView.setTag(holder);

        } else {
            // Because recycling is per type, this Holder has the fields this item type needs.
            holder = (Holder) convertView.getTag();
        }

        // Final copies so the click listeners below can capture this row's holder and game.
        final Holder mHolder = holder;
        final ParseObject mTurn = mTurnList.get(position);


        if (item_type != TYPE_TITLE) {
            ParseObject mPlayerObject = mTurn.getParseObject("userTurn");
            String fbid = mPlayerObject.getString("fbId");
            // The profile picture comes from the player's Facebook id through the Graph picture
            // endpoint.
            String profile_img2 = "https://graph.facebook.com/" + fbid + "/picture?type=square&return_ssl_resources=1";
            // Reload is skipped only when the view's tags show that this exact URL was already
            // loaded. A missing tag, a loaded flag other than true, or a different URL clears the
            // image and loads again. This avoids refetching as rows scroll.
            if (mHolder.t_profile_img.getTag(R.id.image_loaded) == null
                    || mHolder.t_profile_img.getTag(R.id.image_url) == null
                    || !mHolder.t_profile_img.getTag(R.id.image_loaded).equals(true)
                    || !mHolder.t_profile_img.getTag(R.id.image_url).equals(profile_img2)) {
                if (mHolder.t_profile_img.equals("")) {
                    mHolder.t_profile_img.setTag(R.id.image_url, "");
                    mHolder.t_profile_img.setTag(R.id.image_loaded, false);
                    mHolder.t_profile_img.setImageBitmap(null);
                } else {
                    // Blanks the bitmap first so a recycled row does not show the previous
                    // player's picture while loading. The local cache file name is derived from
                    // the URL, so the same picture maps to the same file.
                    mHolder.t_profile_img.setImageBitmap(null);
                    mHolder.t_profile_img.setLocalURI(UltimateFriendCache.getCacheFileName(profile_img2));
                    mHolder.t_profile_img.setRemoteURI(profile_img2);
                    mHolder.t_profile_img.loadImage();
                }
            }

            String name = mPlayerObject.getString("name");
            mHolder.t_user_name.setText(name);
            // Fills four fixed friend slots from the first four entries of the game's pool.
            JSONArray jsonFbFriendPool = mTurn.getJSONArray("fbFriendPool");
            mRemoteImageList.clear();
            mRemoteImageList.add(mHolder.t_mf_img1);
            mRemoteImageList.add(mHolder.t_mf_img2);
            mRemoteImageList.add(mHolder.t_mf_img3);
            mRemoteImageList.add(mHolder.t_mf_img4);
            mMutualFriendIds.clear();
            for (int i = 0; i < mRemoteImageList.size(); i++) {
                String fbPoolfrenId = "";
                try {
                    // An entry missing at index i, for example in a pool of only two friends,
                    // throws here and leaves the id as the empty string.
                    fbPoolfrenId = jsonFbFriendPool.getJSONObject(i).getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mMutualFriendIds.add(fbPoolfrenId);
                String fbpoolfrenImg = "http://graph.facebook.com/" + fbPoolfrenId + "/picture?type=square";
                // Same skip check as the profile picture, so an unchanged slot keeps its bitmap.
                if (mRemoteImageList.get(i).getTag(R.id.image_loaded) == null
                        || mRemoteImageList.get(i).getTag(R.id.image_url) == null
                        || !mRemoteImageList.get(i).getTag(R.id.image_loaded).equals(true)
                        || !mRemoteImageList.get(i).getTag(R.id.image_url).equals(fbpoolfrenImg)) {
                    // An empty id clears the slot and resets its tags to an unloaded state, so a
                    // later bind with a real id loads it again.
                    if (fbPoolfrenId.equals("")) {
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

            // A listener is set on every bind because a recycled row still holds the previous
            // listener, which captured a different game.
            if (item_type == TYPE_YOUR_TURN) {
                mHolder.t_row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pool is read again at click time and passed as a JSON string beside
                        // the game built by UIUtils.getGame.
                        FbFriendPoolString = mTurn.getJSONArray("fbFriendPool").toString();
                        Intent intent = new Intent(mActivity, ActivityGameConfirmation.class);
                        intent.putExtra("gameinfo", UIUtils.getGame(mTurn));
                        intent.putExtra("FbFriendPoolString", FbFriendPoolString);
                        mActivity.startActivity(intent);
                    }
                });
            } else { // TYPE_THEIR_TURN or TYPE_GAME_OVER
                mHolder.t_row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        GameParcel game;
                        UsersParcel challenger, user, userTurn;
                        ArrayList<FbFriendPoolParcel> mFbFriendPoolParcel;

                        ParseObject parseGame = mTurn;
                        game = new GameParcel();
                        JSONArray jsonFbFriendPool = parseGame.getJSONArray("fbFriendPool");
                        Gson gson = new Gson();
                        // The TypeToken carries the generic element type, which Gson cannot get
                        // from ArrayList.class at run time, so each pool entry becomes an
                        // FbFriendPoolParcel.
                        mFbFriendPoolParcel = gson.fromJson(jsonFbFriendPool.toString(), new TypeToken<ArrayList<FbFriendPoolParcel>>() {
                        }.getType());

                        // The challenger, user and userTurn pointers are copied field by field in
                        // the same way. Each must be a fetched object, since its name, fbId and
                        // counters are read directly.
                        challenger = new UsersParcel();
                        user = new UsersParcel();
                        userTurn = new UsersParcel();

                        challenger.objectId = parseGame.getParseObject("challenger").getObjectId();
                        challenger.username = parseGame.getParseObject("challenger").getString("username");
                        // The null checks leave bombCount and sumCoins at their default values
                        // when the field is absent.
                        if (parseGame.getParseObject("challenger").getNumber("bombCount") != null)
                            challenger.bombCount = (Integer) parseGame.getParseObject("challenger").getNumber("bombCount");
                        challenger.fbId = parseGame.getParseObject("challenger").getString("fbId");
                        challenger.gender = parseGame.getParseObject("challenger").getString("gender");
                        challenger.hasReviewApp = parseGame.getParseObject("challenger").getBoolean("hasReviewApp");
                        challenger.hasWatchFeaturedVideo = parseGame.getParseObject("challenger").getBoolean("hasWatchFeaturedVideo");
                        challenger.isAdFree = parseGame.getParseObject("challenger").getBoolean("isAdFree");
                        challenger.name = parseGame.getParseObject("challenger").getString("name");
                        if (parseGame.getParseObject("challenger").getNumber("sumCoins") != null)
                            challenger.sumCoins = (Integer) parseGame.getParseObject("challenger").getNumber("sumCoins");

                        user.objectId = parseGame.getParseObject("user").getObjectId();
                        user.username = parseGame.getParseObject("user").getString("username");
                        if (parseGame.getParseObject("user").getNumber("bombCount") != null)
                            user.bombCount = (Integer) parseGame.getParseObject("user").getNumber("bombCount");
                        user.fbId = parseGame.getParseObject("user").getString("fbId");
                        user.gender = parseGame.getParseObject("user").getString("gender");
                        user.hasReviewApp = parseGame.getParseObject("user").getBoolean("hasReviewApp");
                        user.hasWatchFeaturedVideo = parseGame.getParseObject("user").getBoolean("hasWatchFeaturedVideo");
                        user.isAdFree = parseGame.getParseObject("user").getBoolean("isAdFree");
                        user.name = parseGame.getParseObject("user").getString("name");
                        if (parseGame.getParseObject("user").getNumber("sumCoins") != null)
                            user.sumCoins = (Integer) parseGame.getParseObject("user").getNumber("sumCoins");

                        userTurn.objectId = parseGame.getParseObject("userTurn").getObjectId();
                        userTurn.username = parseGame.getParseObject("userTurn").getString("username");
                        if (parseGame.getParseObject("userTurn").getNumber("bombCount") != null)
                            userTurn.bombCount = (Integer) parseGame.getParseObject("userTurn").getNumber("bombCount");
                        userTurn.fbId = parseGame.getParseObject("userTurn").getString("fbId");
                        userTurn.gender = parseGame.getParseObject("userTurn").getString("gender");
                        userTurn.hasReviewApp = parseGame.getParseObject("userTurn").getBoolean("hasReviewApp");
                        userTurn.hasWatchFeaturedVideo = parseGame.getParseObject("userTurn").getBoolean("hasWatchFeaturedVideo");
                        userTurn.isAdFree = parseGame.getParseObject("userTurn").getBoolean("isAdFree");
                        userTurn.name = parseGame.getParseObject("userTurn").getString("name");
                        if (parseGame.getParseObject("userTurn").getNumber("sumCoins") != null)
                            userTurn.sumCoins = (Integer) parseGame.getParseObject("userTurn").getNumber("sumCoins");

                        // The game parcel is filled but not put on the intent; the result screen
                        // receives only the ids and names placed in the Bundle below.
                        game.objectId = parseGame.getObjectId();
                        game.challenger = challenger;
                        game.challengerId = parseGame.getString("challengerId");
                        game.fbFriendPool = mFbFriendPoolParcel;
                        game.isGameOver = parseGame.getBoolean("isGameOver");
                        game.maxRounds = (Integer) parseGame.getNumber("maxRounds");
                        game.selectedLikes = parseGame.getString("selectedLikes");
                        game.user = user;
                        game.userId = parseGame.getString("userId");
                        game.userTurn = userTurn;

                        Intent intent = new Intent(mActivity, ActivityGameResult.class);

                        // The Bundle keys are the ones ActivityGameResult receives under the
                        // "gameResult" extra, so renaming any of them here breaks that screen.
                        Bundle args = new Bundle();
                        args.putString("userId", user.objectId);
                        args.putString("challengerId", challenger.objectId);
                        args.putString("gameId", game.objectId);
                        args.putString("userTurnId", userTurn.objectId);
                        args.putString("userName", user.name);
                        args.putString("challengerName", challenger.name);
                        args.putString("fbUserId", user.fbId);
                        args.putString("fbChallengerID", challenger.fbId);
                        // The tapped game's own pool: mMutualFriendIds holds the last row bound.
                        ArrayList<String> tMutualFriendIds = new ArrayList<String>();
                        for (FbFriendPoolParcel friend : mFbFriendPoolParcel) tMutualFriendIds.add(friend.id);
                        args.putStringArrayList("mMutualFriendIds", tMutualFriendIds);

                        intent.putExtra("gameResult", args);
                        mActivity.startActivity(intent);
                    }
                });
            }
        } else {
            // Title text is chosen from the sentinel object id; any id other than the first two
            // shows the game-over heading.
            if (mTurn.getObjectId().equals("yourTurnTitle")) {
                mHolder.turn_title.setText("Your Turn!");
            } else if (mTurn.getObjectId().equals("theirTurnTitle")) {
                mHolder.turn_title.setText("Their Turn!");
            } else {
                mHolder.turn_title.setText("Game Over!");
            }
        }

        // The same view is returned whether it was newly inflated or recycled, now filled for this
        // position.
        return convertView;
    }
}
