// Stand-in for XPage (com.xuexiang.xpage, JitPack only, not served): the page switch parcelled into the intent ("SwitchBean").
package com.xuexiang.xpage.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels only the page name and bundle; XPage's bean also carries settings such as animations and
 * a back-stack flag.
 */
public class CoreSwitchBean implements Parcelable {
    private final String pageName;
    private final Bundle bundle;

    public CoreSwitchBean(String pageName, Bundle bundle) {
        this.pageName = pageName;
        this.bundle = bundle;
    }

    protected CoreSwitchBean(Parcel in) {
        pageName = in.readString();
        bundle = in.readBundle(getClass().getClassLoader());
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageName);
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CoreSwitchBean> CREATOR = new Creator<CoreSwitchBean>() {
        @Override
        public CoreSwitchBean createFromParcel(Parcel in) {
            return new CoreSwitchBean(in);
        }

        @Override
        public CoreSwitchBean[] newArray(int size) {
            return new CoreSwitchBean[size];
        }
    };
}
