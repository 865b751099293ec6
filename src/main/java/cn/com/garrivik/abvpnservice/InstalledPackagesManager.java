/*
 * Gathers the installed apps for reporting, each with its label and a Base64 PNG icon, and
 * computes an MD5 fingerprint of that list plus the kids UUID, vKey and roleId. The kid, parent
 * and MDM package names come from BizCache and are cached in static fields on first use.
 * getPackages pairs the new fingerprint with the one last stored through setInstalledPackageHash,
 * so a caller can tell whether the list changed. Other helpers report whether the MDM and parent
 * apps are installed and which MDM version is present.
 */
package cn.com.garrivik.abvpnservice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Base64;

import cn.com.garrivik.abudid.GarrivikUUID;
import cn.com.garrivik.abudid.UUIDManager;
import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.sdk.core.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InstalledPackagesManager {

    /**
     * Filled lazily from BizCache by the accessors below and kept for the life of the process;
     * while BizCache returns null, each call looks the value up again.
     */
    private static String kidAppPackageName;
    private static String parentAppPackageName;
    private static String mdmAppPackageName;
    /**
     * Key in the default SharedPreferences under which the last stored fingerprint is kept.
     */
    private static String INSTALLED_PACKAGE_HASH = "INSTALLED_PACKAGE_HASH";

    /**
     * Scans every installed application and compares package names exactly with the MDM package
     * name from BizCache.
     */
    public static boolean isMDMManagerInstalled(Context context) {
        List<ApplicationInfo> applications = context.getPackageManager().getInstalledApplications(0);
        for(ApplicationInfo applicationInfo : applications) {
            if(applicationInfo.packageName.equals(mdmAppPackageName(context))) {
                return true;
            }
        }
        return false;
    }

    public static long getMDMManagerVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        if (isMDMManagerInstalled(context)) {
            try {
                PackageInfo pi = pm.getPackageInfo(mdmAppPackageName(context), 0);
                // Before Android P versionCode is the only version field; from P on,
                // getLongVersionCode also carries the major version. The method returns -1 when
                // the app is missing or its info cannot be read.
                return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P ? pi.versionCode : pi.getLongVersionCode();
            } catch (PackageManager.NameNotFoundException e) { }
        }
        return -1;
    }

    public static boolean isParentAppInstalled(Context context) {
        List<ApplicationInfo> applications = context.getPackageManager().getInstalledApplications(0);
        for(ApplicationInfo applicationInfo : applications) {
            if(applicationInfo.packageName.equals(parentAppPackageName(context))) {
                return true;
            }
        }
        return false;
    }

    public static class Package {
        public String name;
        public String package_name;
        public String icon;

        public Package(String name, String package_name, String icon) {
            this.name = name;
            this.package_name = package_name;
            this.icon = icon;
        }
    }

    /**
     * packageHash is the fingerprint just computed for packages; uploadedHash is the fingerprint
     * last stored, or empty if none was stored.
     */
    public static class InstalledPackage {
        public ArrayList<Package> packages;
        public String packageHash;
        public String uploadedHash;

        public InstalledPackage(ArrayList<Package> packages, String packageHash, String uploadedHash) {
            this.packages = packages;
            this.packageHash = packageHash;
            this.uploadedHash = uploadedHash;
        }
    }

    /**
     * Orders packages by package name, ignoring case, so the fingerprint does not depend on the
     * order in which PackageManager lists apps.
     */
    public static class PackageNameComparator implements Comparator<Package> {

        @Override
        public int compare(Package o1, Package o2) {
            return o1.package_name.compareToIgnoreCase(o2.package_name);
        }
    }

    public static InstalledPackage getPackages(Context context)  {
        ArrayList<Package> packages = new ArrayList<>();
        // Both the kids UUID and the app info must exist; otherwise the list stays empty and the
        // hash is taken over an empty key.
        GarrivikUUID garrivikUUID = UUIDManager.getInstance().getKidsUUID(context, "aiananasKidsAppGroup");
        cn.com.garrivik.abudid.ApplicationInfo applicationInfo = UUIDManager.getInstance().getAppInfo(context, "aiananasKidsAppGroup");
        String key = "";

        if (garrivikUUID != null && applicationInfo != null) {
            PackageManager packageManager = context.getPackageManager();
            List<android.content.pm.ApplicationInfo> applications = packageManager.getInstalledApplications(0);
            for(android.content.pm.ApplicationInfo installedApp : applications) {
                // System apps, updated system apps, and the kid and parent apps themselves are
                // skipped unless their package is in the whitelist; every other installed app is
                // reported.
                if((installedApp.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0 ||
                    installedApp.packageName.equalsIgnoreCase(InstalledPackagesManager.kidAppPackageName(context)) ||
                    installedApp.packageName.equalsIgnoreCase(InstalledPackagesManager.parentAppPackageName(context))) {
                    if(!InstalledPackagesManager.isAppInWhiteList(installedApp.packageName)) {
                        continue;
                    }
                }
                Drawable drawable = installedApp.loadIcon(packageManager);
                Package pak = new Package(String.valueOf(packageManager.getApplicationLabel(installedApp)), installedApp.packageName, drawable2Base64String(drawable));
                packages.add(pak);
            }
            // The MDM app is always listed. Its name carries its version code when it is installed
            // and stays empty otherwise, so installing or upgrading it changes the fingerprint.
            Package mdmPackage = new Package("", InstalledPackagesManager.mdmAppPackageName(context), "");
            if (isMDMManagerInstalled(context)) {
                mdmPackage.name = ""+getMDMManagerVersion(context);
            }
            packages.add(mdmPackage);
            Collections.sort(packages, new PackageNameComparator());
            // Builds the key from the sorted package names, and the MDM entry adds its name as
            // well. Example: apps b.app and a.app with MDM m.dm at version 7 give
            // "a.appb.appm.dm7" before the UUID, vKey and roleId are appended.
            for(int i=0;i<packages.size();i++) {
                Package pak = packages.get(i);
                if (pak.package_name.equalsIgnoreCase(InstalledPackagesManager.mdmAppPackageName(context))) {
                    key += pak.package_name + pak.name;
                } else {
                    key += pak.package_name;
                }
            }
            // Empty UUID, vKey or roleId values are left out, while a change in any non-empty one
            // changes the hash.
            if (!StringUtils.isEmpty(garrivikUUID.uuid)) {
                key += garrivikUUID.uuid;
            }
            if (!StringUtils.isEmpty(applicationInfo.vKey)) {
                key += applicationInfo.vKey;
            }
            if (!StringUtils.isEmpty(applicationInfo.roleId)) {
                key += applicationInfo.roleId;
            }
        }

        String hash = "";
        try {
            // If MD5 is unavailable, the hash stays empty.
            hash = AbCrypto.md5(key);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return new InstalledPackage(packages, hash, getInstalledPackageHash(context));
    }

    /**
     * Returns the installed ApplicationInfo entries in the order of the requested names, matching
     * case-insensitively. Names that are not installed are skipped, and a name listed twice yields
     * two entries.
     */
    public static List<ApplicationInfo> getCourseAppInfo(Context context, List<String> packages) {
        List<ApplicationInfo> appInfo = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<android.content.pm.ApplicationInfo> applications = packageManager.getInstalledApplications(0);
        for(String pkg : packages) {
            for (ApplicationInfo info : applications) {
                if(info.packageName.equalsIgnoreCase(pkg)) {
                    appInfo.add(info);
                    break;
                }
            }
        }
        return appInfo;
    }

    /**
     * Draws the drawable at its intrinsic size onto a bitmap, then encodes it as PNG and then
     * Base64. Opaque drawables use RGB_565 and all others ARGB_8888, which keeps transparency. PNG
     * is lossless, so the quality value of 100 has no effect, and Base64.DEFAULT output contains
     * line breaks. If closing the stream throws an IOException, the method returns an empty
     * string; the bitmap is recycled on both paths.
     */
    private static String drawable2Base64String(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, w, h);

        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] imageBytes = bos.toByteArray();
        String encodedIcon = null;
        try {
            bos.close();
            bitmap.recycle();
            encodedIcon = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap.recycle();
            return "";
        }
        return encodedIcon;
    }

    public static String kidAppPackageName(Context context) {
        if(kidAppPackageName == null) {
            kidAppPackageName = BizCache.getKidsAppPackageName(context);
        }
        return kidAppPackageName;
    }

    public static String parentAppPackageName(Context context) {
        if(parentAppPackageName == null) {
            parentAppPackageName = BizCache.getParentAppPackageName(context);
        }
        return parentAppPackageName;
    }

    public static String mdmAppPackageName(Context context) {
        if(mdmAppPackageName == null) {
            mdmAppPackageName = BizCache.getMDMAppPackageName(context);
        }
        return mdmAppPackageName;
    }

    /**
     * Exact, case-sensitive match against four fixed package names; getPackages reports these even
     * when they are system apps.
     */
    public static boolean isAppInWhiteList(String packageName) {
        return packageName.equals("com.miui.video")
                || packageName.equals("com.huawei.himovie")
                || packageName.equals("com.android.VideoPlayer")
                || packageName.equals("com.coloros.yoli");
    }

    /**
     * apply writes in the background; getInstalledPackageHash reads the value back, and
     * getPackages returns it as uploadedHash.
     */
    public static void setInstalledPackageHash(Context context, String packageHash) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(INSTALLED_PACKAGE_HASH, packageHash).apply();
    }

    public static String getInstalledPackageHash(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(INSTALLED_PACKAGE_HASH, "");
    }

}
