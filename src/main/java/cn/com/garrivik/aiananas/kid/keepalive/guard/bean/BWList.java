/*
 * Holds a blacklist and a whitelist of package names and carries them between processes as a
 * Parcelable. writeToParcel and the Parcel constructor must use the same order, black list then
 * white list, or the two lists swap on read. listsChanged compares both lists with another
 * instance through CollectionsUtils.listChanged.
 */
package cn.com.garrivik.aiananas.kid.keepalive.guard.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.garrivik.aiananas.kid.keepalive.CollectionsUtils;

import java.util.ArrayList;

/**
 * 黑白名单径
 */

public class BWList implements Parcelable {

    public ArrayList<String> blackList;   //黑名单包名
    public ArrayList<String> whiteList;   //白名单包名

    public BWList() {
        this.blackList = new ArrayList<>();
        this.whiteList = new ArrayList<>();
    }

    /**
     * Reads in the order writeToParcel writes; a list that was written as null comes back null.
     */
    protected BWList(Parcel in) {
        this.blackList = in.createStringArrayList();
        this.whiteList = in.createStringArrayList();
    }

    public static final Parcelable.Creator<BWList> CREATOR = new Parcelable.Creator<BWList>() {
        @Override
        public BWList createFromParcel(Parcel source) {
            return new BWList(source);
        }

        @Override
        public BWList[] newArray(int size) {
            return new BWList[size];
        }
    };

    /**
     * 判断list中的内容是否有变化
     */
    public boolean listsChanged(BWList filterSetting) {
        boolean isChanged = true;
        // A null argument always counts as changed.
        if (null == filterSetting) {
            isChanged = true;
        } else {
            isChanged = CollectionsUtils.listChanged(blackList, filterSetting.blackList);
            // The white lists are compared only when the black lists match, so the result is true
            // as soon as either list differs.
            if (!isChanged) {
                isChanged = CollectionsUtils.listChanged(whiteList, filterSetting.whiteList);
            }
        }
        return isChanged;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.blackList);
        dest.writeStringList(this.whiteList);
    }
}
