/*
 * Carries one package name and its on/off switch across a Binder call; writeToParcel and the
 * Parcel constructor must handle the same fields in the same order.
 */
package com.cmcm.livelock.message.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's notify switch for one app, passed between processes through CoverIpcBinder.
 */
public class AppNotifyFilterModel implements Parcelable {

    private String packageName;
    private boolean enabled;

    public AppNotifyFilterModel() {
    }

    protected AppNotifyFilterModel(Parcel in) {
        packageName = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
        enabled = in.readInt() != 0;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The label is not kept: nothing reads it.
     */
    public void setLabel(String label) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeInt(enabled ? 1 : 0);
    }

    /**
     * CoverIpcBinder's stub and proxy use this to rebuild single instances and typed lists from a
     * parcel.
     */
    public static final Creator<AppNotifyFilterModel> CREATOR = new Creator<AppNotifyFilterModel>() {
        @Override
        public AppNotifyFilterModel createFromParcel(Parcel in) {
            return new AppNotifyFilterModel(in);
        }

        @Override
        public AppNotifyFilterModel[] newArray(int size) {
            return new AppNotifyFilterModel[size];
        }
    };
}
