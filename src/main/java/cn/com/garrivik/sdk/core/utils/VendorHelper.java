/*
 * Answers device-identity questions. Maker checks compare Build.MANUFACTURER without regard to
 * case, and UI version names come from hidden system properties read by reflection.
 * getVersionCodeByVersionName turns such a name into numbers that can be compared. Every property
 * read falls back to an empty string, so callers can test the result with isEmpty on any brand.
 */
package cn.com.garrivik.sdk.core.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's maker and its system UI, from android.os.Build and the vendors' system properties.
 */
public class VendorHelper {

    public static boolean isHuawei() {
        return isManufacturer("huawei");
    }

    public static boolean isXiaomi() {
        return isManufacturer("xiaomi");
    }

    public static boolean isOPPO() {
        return isManufacturer("oppo");
    }

    public static boolean isVIVO() {
        return isManufacturer("vivo");
    }

    private static boolean isManufacturer(String name) {
        // The whole name must match, ignoring case: "Xiaomi" passes, but "Xiaomi Inc" would not.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase(name);
    }

    /** MIUI's version name, such as "V12" ("" elsewhere). */
    public static String getMIUIVersionName() {
        return systemProperty("ro.miui.ui.version.name");
    }

    /** ColorOS's version name, such as "V7.1" ("" elsewhere). */
    public static String getColorUIVersionName() {
        return systemProperty("ro.build.version.opporom");
    }

    /** vivo's system name with its version, such as "OriginOS 1.0" or "Funtouch OS_10" ("" elsewhere). */
    public static String getVivoUIFullVersion() {
        return systemProperty("ro.vivo.os.build.display.id");
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /** The name the user gave the phone, or its model when it has none. */
    public static String getHostName(Context context) {
        // The device_name key can be unset on a device, so the model is the fallback.
        String name = Settings.Global.getString(context.getContentResolver(), "device_name");
        return StringUtils.isEmpty(name) ? Build.MODEL : name;
    }

    public static String getOS(Context context) {
        return "Android " + Build.VERSION.RELEASE;
    }

    /** The numbers of a version name in order: "V12.5" gives [12, 5]. */
    public static List<Integer> getVersionCodeByVersionName(String versionName) {
        List<Integer> codes = new ArrayList<>();
        if (versionName != null) {
            // Each run of digits becomes one entry and everything between runs is dropped.
            // "OS_10.1.2" gives [10, 1, 2], and a name with no digits gives an empty list.
            Matcher matcher = Pattern.compile("\\d+").matcher(versionName);
            while (matcher.find()) {
                // A digit run too long for an int, such as twelve digits, makes parseInt throw
                // NumberFormatException.
                codes.add(Integer.parseInt(matcher.group()));
            }
        }
        return codes;
    }

    private static String systemProperty(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection. get(key, "")
            // returns the "" default when the property is unset.
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, "");
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }
}
