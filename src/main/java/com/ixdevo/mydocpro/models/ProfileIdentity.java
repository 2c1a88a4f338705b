/*
 * Carries one identity document record and implements Android Parcelable so it can travel between
 * components through a Parcel. writeToParcel and the protected Parcel constructor move the same
 * eight fields in the same order, and CREATOR feeds the constructor when Android unparcels. Fields
 * outside those eight are not parceled, so after a round trip country_id comes back 0 and the
 * image objects, dates, verified, groups and group_identity_id come back null.
 */
package com.ixdevo.mydocpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ProfileIdentity implements Parcelable {
    private int id ;
    private int account_id;
    private int country_id ;
    private int country_identity_id ;
    private String name;
    private String value;

    public String getFront_image_filename() {
        return front_image_filename;
    }

    public void setFront_image_filename(String front_image_filename) {
        this.front_image_filename = front_image_filename;
    }

    private String  front_image_filename ;
    /**
     * These Object-typed image fields accept whatever the source holds and are lost when parceled.
     */
    private Object  back_image_filename;
    private Object front_image ;
    private Object back_image;

    public String getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(String isVerified) {
        this.isVerified = isVerified;
    }

    /**
     * Verification state as a String; the separate verified field is an Object and is not
     * parceled.
     */
    private String isVerified;
    private String countryName;
    private Date created_at  ;
    private Object group_identity_id ;
    private Object verified;
    private Object groups ;
    private Date updated_at;

    /**
     * Reads back in exactly the order writeToParcel writes: three ints, then five strings. Parcel
     * keys nothing by name, so adding, removing or reordering a field here without the same change
     * in writeToParcel shifts every later read onto the wrong value.
     */
    protected ProfileIdentity(Parcel in) {
        id = in.readInt();
        account_id = in.readInt();
        // country_id is skipped in both directions, so the third int read is country_identity_id.
        country_identity_id = in.readInt();
        name = in.readString();
        value = in.readString();
        front_image_filename = in.readString();
        countryName = in.readString();
        isVerified = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances; createFromParcel defers to
     * the constructor and newArray returns an array of nulls of the given size.
     */
    public static final Creator<ProfileIdentity> CREATOR = new Creator<ProfileIdentity>() {
        @Override
        public ProfileIdentity createFromParcel(Parcel in) {
            return new ProfileIdentity(in);
        }

        @Override
        public ProfileIdentity[] newArray(int size) {
            return new ProfileIdentity[size];
        }
    };

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public int getCountry_identity_id() {
        return country_identity_id;
    }

    public void setCountry_identity_id(int country_identity_id) {
        this.country_identity_id = country_identity_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Object getBack_image_filename() {
        return back_image_filename;
    }

    public void setBack_image_filename(Object back_image_filename) {
        this.back_image_filename = back_image_filename;
    }

    public Object getFront_image() {
        return front_image;
    }

    public void setFront_image(Object front_image) {
        this.front_image = front_image;
    }

    public Object getBack_image() {
        return back_image;
    }

    public void setBack_image(Object back_image) {
        this.back_image = back_image;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public Object getGroup_identity_id() {
        return group_identity_id;
    }

    public void setGroup_identity_id(Object group_identity_id) {
        this.group_identity_id = group_identity_id;
    }

    public Object getVerified() {
        return verified;
    }

    public void setVerified(Object verified) {
        this.verified = verified;
    }

    public Object getGroups() {
        return groups;
    }

    public void setGroups(Object groups) {
        this.groups = groups;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here is the wire format the constructor depends on: id, account_id,
        // country_identity_id, then name, value, front_image_filename, countryName and isVerified.
        dest.writeInt(id);
        dest.writeInt(account_id);
        dest.writeInt(country_identity_id);
        dest.writeString(name);
        dest.writeString(value);
        dest.writeString(front_image_filename);
        dest.writeString(countryName);
        dest.writeString(isVerified);

    }
}
