/*
 * Parcelable form of Friend with the same six string fields, written into and restored from an
 * Android Parcel in one fixed field order.
 */
package com.zenrinia.android.ultimatefriendtest.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendParcel implements Parcelable {
    public String first_name = "";
    public String id = "";
    public String last_name = "";
    public String name = "";
    public String username = "";
    public String objectId = "";

    public FriendParcel(){
        
    }

    public FriendParcel (Parcel in){
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform calls createFromParcel to rebuild instances and newArray to size typed arrays;
     * newArray here returns FriendParcel[] directly.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public FriendParcel createFromParcel(Parcel in) {
            return new FriendParcel(in);
        }

        @Override
        public FriendParcel [] newArray(int size) {
            return new FriendParcel [size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(first_name);
        parcel.writeString(id);
        parcel.writeString(last_name);
        parcel.writeString(name);
        parcel.writeString(username);
        parcel.writeString(objectId);
    }

    /**
     * Reads must mirror writeToParcel exactly: a new field goes at the same position in both
     * methods, or later strings shift into the wrong fields.
     */
    private void readFromParcel(Parcel in){
        first_name = in.readString();
        id = in.readString();
        last_name = in.readString();
        name = in.readString();
        username = in.readString();
        objectId = in.readString();
    }
}
