/*
 * Carries one friend's names and id through an Android Parcel; writeToParcel and the Parcel
 * constructor must handle the four strings in the same order, first_name, id, last_name, name,
 * because a Parcel is read back by position.
 */
package com.zenrinia.android.ultimatefriendtest.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

public class FbFriendPoolParcel implements Parcelable {
    public String first_name = "";
    public String id = "";
    public String last_name = "";
    public String name = "";

    public FbFriendPoolParcel(){

    }

    /**
     * Used by CREATOR to rebuild an instance; the fields start as empty strings, but a string
     * written as null reads back as null.
     */
    public FbFriendPoolParcel (Parcel in){
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public FbFriendPoolParcel createFromParcel(Parcel source) {
            return new FbFriendPoolParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new FbFriendPoolParcel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(first_name);
        parcel.writeString(id);
        parcel.writeString(last_name);
        parcel.writeString(name);
    }

    private void readFromParcel(Parcel in){
        first_name = in.readString();
        id = in.readString();
        last_name = in.readString();
        name = in.readString();
    }
}
