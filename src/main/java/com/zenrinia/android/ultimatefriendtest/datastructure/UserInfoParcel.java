/*
 * Parcelable twin of UserInfo: writeToParcel stores six strings then the int coin total, and the
 * Parcel constructor reads them back in that same order.
 */
package com.zenrinia.android.ultimatefriendtest.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoParcel implements Parcelable {
    public String objectId = "";
    public String fbId = "";
    public String name = "";
    public String first_name = "";
    public String last_name = "";
    public String gender = "";
    public int sumCoins = 0;

    /**
     * The only constructor, so instances are made from a Parcel; the field defaults hold only
     * until readFromParcel overwrites them.
     */
    public UserInfoParcel(Parcel in){
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public UserInfoParcel createFromParcel(Parcel source) {
            return new UserInfoParcel(source);
        }

        // Declared to return Object[], but the array built is a UserInfoParcel[].
        @Override
        public Object[] newArray(int size) {
            return new UserInfoParcel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(objectId);
        parcel.writeString(fbId);
        parcel.writeString(name);
        parcel.writeString(first_name);
        parcel.writeString(last_name);
        parcel.writeString(gender);
        parcel.writeInt(sumCoins);
    }

    private void readFromParcel(Parcel in){
        objectId = in.readString();
        fbId = in.readString();
        name = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        gender = in.readString();
        // The int comes last in both methods; moving it in only one would misalign every read
        // after it.
        sumCoins = in.readInt();
    }
}
