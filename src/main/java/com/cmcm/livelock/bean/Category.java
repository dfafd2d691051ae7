/*
 * Parcelable value for one category tab that holds an int id and a name. writeToParcel and the
 * Parcel constructor move the two fields in the same order, id then name.
 */
package com.cmcm.livelock.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video category tab: id and title.
 */
public class Category implements Parcelable {

    /** Id of the community category (its videos come from the community server). */
    public static final int COMMUNITY_VERSION = 1;

    private int id;
    private String name;

    /**
     * Leaves id at 0 and name null until the setters fill them.
     */
    public Category() {
    }

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads in the order writeToParcel writes, so changing one without the other mixes up the
     * fields.
     */
    protected Category(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    /**
     * Lets Android rebuild Category objects and arrays from a Parcel.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
