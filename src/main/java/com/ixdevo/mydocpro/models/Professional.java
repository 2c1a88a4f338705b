/*
 * Fields have no setters; the public constructor leaves gender null, so gender holds a value only
 * when read from a parcel.
 */
package com.ixdevo.mydocpro.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A participant of a chat, built from its user group: id is the chat JID (e.g.
 * "doctor_12@chat.example"), name the display name, avatar the avatar URL. Parcelable, so a list of
 * them can travel in an Intent.
 */
public class Professional implements Parcelable {
    private String id;
    private String name;
    private String avatar;
    private String gender;

    public Professional(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    /**
     * Reads id, name, avatar and gender in the order writeToParcel writes them; changing either
     * order alone shifts every value.
     */
    protected Professional(Parcel in) {
        id = in.readString();
        name = in.readString();
        avatar = in.readString();
        gender = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild single objects and arrays when an Intent is
     * unpacked.
     */
    public static final Creator<Professional> CREATOR = new Creator<Professional>() {
        @Override
        public Professional createFromParcel(Parcel in) {
            return new Professional(in);
        }

        @Override
        public Professional[] newArray(int size) {
            return new Professional[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds only Strings, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null Strings are written as such, so a null gender survives the round trip.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(gender);
    }
}
