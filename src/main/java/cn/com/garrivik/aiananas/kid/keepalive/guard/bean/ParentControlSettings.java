/*
 * Bundles the parent-set package lists into one Parcelable: course apps, enabled apps, and the
 * nested black and white lists. writeToParcel and readFromParcel share a fixed order: course list,
 * then enabled list, then the BWList. readFromParcel also serves the Parcel constructor.
 * settingChanged checks course packages, then the black and white lists, then enabled packages,
 * and stops at the first difference.
 */
package cn.com.garrivik.aiananas.kid.keepalive.guard.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.garrivik.aiananas.kid.keepalive.CollectionsUtils;

import java.util.ArrayList;

/**
 * 家长设定的各种配置信息
 */

public class ParentControlSettings implements Parcelable {

    public ArrayList<String> coursePackages;    //上课应用包名
    public ArrayList<String> enabledPackages;
    public BWList bwList;   //黑白名单径

    public ParentControlSettings() {
        this.coursePackages = new ArrayList<>();
        this.enabledPackages = new ArrayList<>();
        this.bwList = new BWList();
    }

    protected ParentControlSettings(Parcel in) {
        // Delegates to readFromParcel so the read order is defined in one place.
        readFromParcel(in);
    }

    public static final Parcelable.Creator<ParentControlSettings> CREATOR = new Parcelable.Creator<ParentControlSettings>() {
        @Override
        public ParentControlSettings createFromParcel(Parcel source) {
            return new ParentControlSettings(source);
        }

        @Override
        public ParentControlSettings[] newArray(int size) {
            return new ParentControlSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.coursePackages);
        dest.writeStringList(this.enabledPackages);
        dest.writeParcelable(this.bwList, flags);
    }

    public void readFromParcel(Parcel in) {
        this.coursePackages = in.createStringArrayList();
        this.enabledPackages = in.createStringArrayList();
        // The class loader lets readParcelable find BWList's CREATOR; the field is null when a
        // null bwList was written.
        this.bwList = in.readParcelable(BWList.class.getClassLoader());
    }

    public boolean settingChanged(ParentControlSettings filterSetting) {
        boolean isChanged = true;
        if (null == filterSetting) {
            isChanged = true;
        } else {
            isChanged = CollectionsUtils.listChanged(filterSetting.coursePackages, coursePackages);
            if (!isChanged) {
                // When both bwList values are null they count as unchanged; a non-null bwList
                // compared against a null one counts as changed through listsChanged(null).
                if (null != bwList) {
                    isChanged = bwList.listsChanged(filterSetting.bwList);
                } else if (null != filterSetting.bwList) {
                    isChanged = true;
                }
            }
            if (!isChanged) {
                isChanged = CollectionsUtils.listChanged(filterSetting.enabledPackages, enabledPackages);
            }
        }
        return isChanged;
    }
}
