/*
 * Parcelable user record nested inside GameParcel. writeToParcel and readFromParcel share one
 * order that differs from the field declarations: objectId, username, bombCount, fbId, gender, the
 * three flags, name, sumCoins.
 */
package com.zenrinia.android.ultimatefriendtest.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

public class UsersParcel implements Parcelable {
    public int bombCount;
    public String fbId;
    public String gender;
    public Boolean hasReviewApp;
    public Boolean hasWatchFeaturedVideo;
    public Boolean isAdFree;
    public String name;
    public String objectId;
    public int sumCoins;
    public String username;

    public UsersParcel() {

    }

    public UsersParcel(Parcel in){
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public UsersParcel createFromParcel(Parcel source) {
            return new UsersParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new UsersParcel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(objectId);
        parcel.writeString(username);
        parcel.writeInt(bombCount);
        parcel.writeString(fbId);
        parcel.writeString(gender);
        // Each Boolean flag is unboxed into a 1 or 0 byte, so hasReviewApp, hasWatchFeaturedVideo
        // and isAdFree must all be non-null before writing; the no-argument constructor leaves
        // them null.
        parcel.writeByte((byte) (hasReviewApp ? 1 : 0));
        parcel.writeByte((byte) (hasWatchFeaturedVideo ? 1 : 0));
        parcel.writeByte((byte) (isAdFree ? 1:0));
        parcel.writeString(name);
        parcel.writeInt(sumCoins);
    }

    private void readFromParcel(Parcel in) {
        objectId = in.readString();
        username = in.readString();
        bombCount = in.readInt();
        fbId = in.readString();
        gender = in.readString();
        // A flag reads back true only for byte 1; the three bytes must be read in the order
        // written.
        hasReviewApp = in.readByte() == 1;
        hasWatchFeaturedVideo = in.readByte() == 1;
        isAdFree = in.readByte() == 1;
        name = in.readString();
        sumCoins = in.readInt();
    }
}
