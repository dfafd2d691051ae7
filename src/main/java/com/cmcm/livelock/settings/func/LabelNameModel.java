/*
 * Parcelable row of the label cache: package name, display label, the package's lastUpdateTime and
 * the database row id used to delete it.
 */
package com.cmcm.livelock.settings.func;

import android.os.Parcel;
import android.os.Parcelable;

public final class LabelNameModel implements Parcelable {

    public long rowId;

    public String packageName;

    public String label;

    public Long lastUpdateTime;

    @Override
    public int describeContents() {
        // Zero: no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel( Parcel parcel, int flags )
    {
        // Field order here must match readFromParcel exactly, since a Parcel is read back by
        // position.
        parcel.writeLong(rowId);
        parcel.writeString(packageName);
        parcel.writeString(label);
        parcel.writeLong(lastUpdateTime);
    }

    public void readFromParcel( Parcel source ){
        rowId = source.readLong();
        packageName = source.readString();
        label = source.readString();
        lastUpdateTime = source.readLong();
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<LabelNameModel> CREATOR
            = new Parcelable.Creator<LabelNameModel>() {
        @Override
        public LabelNameModel createFromParcel(Parcel source) {
            return new LabelNameModel(source);
        }

        @Override
        public LabelNameModel[] newArray(int size) {
            return new LabelNameModel[size];
        }
    };

    public LabelNameModel( Parcel source ){
        readFromParcel(source);
    }

    public LabelNameModel(){
    }
}
