/*
 * Parcelable game state that nests UsersParcel players and a list of FbFriendPoolParcel entries.
 * writeToParcel and readFromParcel walk the ten fields in one fixed order; players go through
 * writeParcelable and readParcelable, the pool through writeList and readArrayList, each read
 * given the class loader needed to recreate the nested types.
 */
package com.zenrinia.android.ultimatefriendtest.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GameParcel implements Parcelable {
    public String objectId;
    public UsersParcel challenger;
    public String challengerId;
    public ArrayList<FbFriendPoolParcel> fbFriendPool;
    public Boolean isGameOver;
    public int maxRounds;
    public String selectedLikes;
    public UsersParcel user;
    public String userId;
    public UsersParcel userTurn;

    public GameParcel() {

    }

    public GameParcel(Parcel in){
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public GameParcel createFromParcel(Parcel source) {
            return new GameParcel(source);
        }

        @Override
        public GameParcel[] newArray(int size) {
            return new GameParcel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(objectId);
        // The flags argument i is passed down so nested parcelables are written with the same
        // flags.
        parcel.writeParcelable(challenger,i);
        parcel.writeString(challengerId);
        parcel.writeList(fbFriendPool);
        // The Boolean is stored as a byte, 1 for true and 0 for false; it is unboxed here, so
        // isGameOver must be set before writing.
        parcel.writeByte((byte) (isGameOver ? 1 : 0));
        parcel.writeInt(maxRounds);
        parcel.writeString(selectedLikes);
        parcel.writeParcelable(user,i);
        parcel.writeString(userId);
        parcel.writeParcelable(userTurn,i);
    }

    private void readFromParcel(Parcel in){
        objectId = in.readString();
        challenger = in.readParcelable(UsersParcel.class.getClassLoader());
        challengerId = in.readString();
        fbFriendPool = in.readArrayList(FbFriendPoolParcel.class.getClassLoader());
        // Restores the flag as true only when the byte is 1.
        isGameOver = in.readByte() == 1;
        maxRounds = in.readInt();
        selectedLikes = in.readString();
        user = in.readParcelable(UsersParcel.class.getClassLoader());
        userId = in.readString();
        userTurn = in.readParcelable(UsersParcel.class.getClassLoader());
    }

}
