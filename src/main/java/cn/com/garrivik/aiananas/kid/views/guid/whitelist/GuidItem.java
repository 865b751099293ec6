/*
 * Pairs a guide view type with the layout resource that draws it, and builds vendor-specific lists
 * of such pairs. The static builders each return a new list that GuidAdapter can take as its
 * items, and layoutResourceId4Type searches such a list to pick a row layout.
 */
package cn.com.garrivik.aiananas.kid.views.guid.whitelist;

import android.content.Context;
import android.os.Build;

import cn.com.garrivik.aiananas.kid.views.guid.GuidHelper;
import cn.com.garrivik.sdk.core.utils.VendorHelper;

import java.util.ArrayList;

public class GuidItem {

    public GuidViewType type;
    public int layoutResourceId;

    public GuidItem(GuidViewType type, int layoutResourceId) {

        this.type = type;
        this.layoutResourceId = layoutResourceId;
    }

    /**
     * Linear search that returns the layout of the first item with this type, so later entries
     * with a duplicate type are never used; 0 means no match, and GuidAdapter then inflates
     * nothing.
     */
    public static int layoutResourceId4Type(GuidViewType type, ArrayList<GuidItem> items) {

        for (GuidItem item : items) {
            if (item.type == type) {
                return item.layoutResourceId;
            }
        }

        return 0;
    }

    public static ArrayList<GuidItem> huaweiGuid(Context context) {

        ArrayList<GuidItem> items = new ArrayList<GuidItem>();
        String huaweiVerName = GuidHelper.getHuaweiSystemManagerName(context);

        return items;
    }

    public static ArrayList<GuidItem> xiaomiGuid(Context context) {

        ArrayList<GuidItem> items = new ArrayList<GuidItem>();
        String miuiVersionName = VendorHelper.getMIUIVersionName();

        // The branch needs a MIUI version name starting with "10.", a device that GuidHelper does
        // not report as a pad, and an SDK level outside M through O_MR1.
        if (miuiVersionName.startsWith("10.") && !GuidHelper.isPad(context)
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.O
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.N
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {

            }
        }

        if (items.size() > 0) {

        }

        return items;
    }

    public static ArrayList<GuidItem> oppoGuid(Context context) {

        ArrayList<GuidItem> items = new ArrayList<GuidItem>();
        String colorUIVersionName = VendorHelper.getColorUIVersionName();

        if (colorUIVersionName.startsWith("5") || colorUIVersionName.startsWith("3")
                || colorUIVersionName.startsWith("6") || colorUIVersionName.startsWith("7")) {

        } else if (colorUIVersionName.startsWith("11")) {

        }

        return items;
    }
}
