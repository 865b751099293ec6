/*
 * Stores the SDK's business settings in one private SharedPreferences file named by BIZ_CACHE:
 * NATS and HTTP endpoints and credentials, version and OS tags, related app package names, the
 * kids list, the app id and parent-password lockout data. Each setter opens that file, writes its
 * key (setEnv writes four) and calls commit, so the write is finished when the method returns.
 * Getters read the same keys and fall back to "", false or 0 when nothing was stored. Two readers
 * open the same-named file inside another installed package instead of the caller's own, so both
 * apps must agree on the file and key names.
 */
package cn.com.garrivik.sdk.core.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class BizCache {

    /**
     * Every method uses this file name, and isKidAppRunAtParentMode and getAllKids look it up
     * inside another package, so changing it stops this app from finding values the other app
     * wrote.
     */
    public static String BIZ_CACHE="KIDS_CACHE_BIZ_CACHE";

    //Nats服务器地址，用户名和密码
    public static String NATS_SERVER="KIDS_CACHE_NATS_SERVER";
    public static String NATS_USER_NAME="KIDS_CACHE_NATS_USER_NAME";
    public static String NATS_PASSWORD="KIDS_CACHE_NATS_PASSWORD";

    //Nats地址参数
    public static String NATS_PARAMS_APP_VERSION="KIDS_CACHE_NATS_PARAMS_APP_VERSION";
    public static String FOREIGN_APPLICATION_VERSION="KIDS_CACHE_FOREIGN_APPLICATION_VERSION";
    public static String IS_VIVO_APP_STORE_VERSION="KIDS_CACHE_IS_VIVO_APP_STORE_VERSION";
    public static String NATS_PARAMS_DEVICE_SOFTWARE="KIDS_CACHE_NATS_PARAMS_DEVICE_SOFTWARE";
    public static String NATS_PARAMS_OS="KIDS_CACHE_NATS_PARAMS_OS";

    //http 服务器地址
    public static String HTTP_SERVER="KIDS_CACHE_HTTP_SERVER";

    //手机是否处于家长模式
    public static String PARENT_MODE ="KIDS_CACHE_PARENT_MODE";

    //家长应用包名
    public static String PARENT_APP_PACKAGE_NAME ="KIDS_CACHE_PARENT_APP_PACKAGE_NAME";

    //儿童应用包名
    public static String KIDS_APP_PACKAGE_NAME ="KIDS_CACHE_KIDS_APP_PACKAGE_NAME";

    //MDM 应用包名
    public static String MDM_APP_PACKAGE_NAME ="KIDS_CACHE_MDM_APP_PACKAGE_NAME";

    //家长app所有儿童信息
    public static String ALL_KIDS_ROLES = "KIDS_CACHE_ALL_KIDS_ROLES";

    //当前账号的appid
    public static String APP_ID = "KIDS_CACHE_APP_ID";

    //错误次数
    public static String VERIFY_PARENT_PASSWORD_ERROR_TIMES = "KIDS_CACHE_VERIFY_PARENT_PASSWORD_ERROR_TIMES";

    //禁用密码结束的时间点，时间戳
    public static String VERIFY_PARENT_PASSWORD_ENABLE_TS = "KIDS_CACHE_VERIFY_PARENT_PASSWORD_ENABLE_TS";

    /**
     * A fixed user name that is never read from preferences, unlike getNatsUserName, which returns
     * whatever setEnv stored.
     */
    public static String natsParentUserName() {
        return "kid-app-admin";
    }

    /**
     * All four connection values go into one editor and one commit, so they are written together;
     * a null argument removes its key, and the matching getter then returns "".
     */
    public static void setEnv(Context context, String natsServer, String httpServer, String natsUserName, String natsPassword) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NATS_SERVER, natsServer);
        editor.putString(HTTP_SERVER, httpServer);
        editor.putString(NATS_USER_NAME, natsUserName);
        editor.putString(NATS_PASSWORD, natsPassword);
        // commit writes synchronously and blocks the calling thread until the disk write ends; its
        // boolean result is not used here.
        editor.commit();
    }

    public static void setAppVersion(Context context, String appVersion) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NATS_PARAMS_APP_VERSION, appVersion);
        editor.commit();
    }

    public static String getAppVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        // Returns "" until setAppVersion has stored a value.
        return sharedPreferences.getString(NATS_PARAMS_APP_VERSION, "");
    }

    public static void setIsForeignApplicationVersion(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FOREIGN_APPLICATION_VERSION, value);
        editor.commit();
    }

    /**
     * Returns false until setIsForeignApplicationVersion stores true.
     */
    public static boolean isForeignApplicationVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(FOREIGN_APPLICATION_VERSION, false);
    }

    public static void setIsVivoAppStoreVersion(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_VIVO_APP_STORE_VERSION, value);
        editor.commit();
    }

    /**
     * Returns false until setIsVivoAppStoreVersion stores true.
     */
    public static boolean isVivoAppStoreVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_VIVO_APP_STORE_VERSION, false);
    }

    public static void setDeviceSoftware(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NATS_PARAMS_DEVICE_SOFTWARE, value);
        editor.commit();
    }

    /**
     * Returns "" until setDeviceSoftware has stored a value.
     */
    public static String getDeviceSoftware(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(NATS_PARAMS_DEVICE_SOFTWARE, "");
    }

    public static void setOS(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NATS_PARAMS_OS, value);
        editor.commit();
    }

    /**
     * Returns "" until setOS has stored a value.
     */
    public static String getOS(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(NATS_PARAMS_OS, "");
    }

    public static void setMDMAppPackageName(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(MDM_APP_PACKAGE_NAME, value);
        editor.commit();
    }

    public static String getMDMAppPackageName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(MDM_APP_PACKAGE_NAME, "");
    }

    public static void setKidsAppPackageName(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KIDS_APP_PACKAGE_NAME, value);
        editor.commit();
    }

    public static String getKidsAppPackageName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KIDS_APP_PACKAGE_NAME, "");
    }

    public static void setParentAppPackageName(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PARENT_APP_PACKAGE_NAME, value);
        editor.commit();
    }

    public static String getParentAppPackageName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PARENT_APP_PACKAGE_NAME, "");
    }


    /**
     * HTTP_SERVER is written only by setEnv, so this returns "" before that call.
     */
    public static String getHttpServer(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(HTTP_SERVER, "");
    }

    /**
     * Like the NATS user name and password getters below, this returns "" until setEnv has run.
     */
    public static String getNatsServer(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(NATS_SERVER, "");
    }

    public static String getNatsUserName(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(NATS_USER_NAME, "");
    }

    public static String getNatsPassword(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(NATS_PASSWORD, "");
    }

    /**
     * Writes the flag to this app's own file; isKidAppRunAtParentMode reads the same key from
     * another package's file.
     */
    public static void setParentMode(Context context, boolean status){
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PARENT_MODE, status);
        editor.commit();
    }

    /**
     * Returns false when the flag was never stored.
     */
    public static boolean isParentMode(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(PARENT_MODE,false);
    }

    /**
     * Reads PARENT_MODE from the BIZ_CACHE file of package pkg, not the caller's, through a
     * context created for that package with CONTEXT_IGNORE_SECURITY. It throws
     * NameNotFoundException when pkg is not installed and returns false when that app never stored
     * the flag.
     */
    public static boolean isKidAppRunAtParentMode(Context context, String pkg) throws PackageManager.NameNotFoundException {

        Context packageContext= context.createPackageContext(pkg,Context.CONTEXT_IGNORE_SECURITY);
        SharedPreferences sharedPreferences = packageContext.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(PARENT_MODE,false);
    }

    /**
     * Uses the same cross-package lookup as isKidAppRunAtParentMode and returns the ALL_KIDS_ROLES
     * string that the other app saved with saveAllKids, or "" when it is absent.
     */
    public static String getAllKids(Context context, String pkg) throws PackageManager.NameNotFoundException {

        Context packageContext= context.createPackageContext(pkg,Context.CONTEXT_IGNORE_SECURITY);
        SharedPreferences sharedPreferences = packageContext.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(ALL_KIDS_ROLES,"");

    }

    /**
     * Stores the kids list as one string in this app's own file, where getAllKids in another
     * package can read it.
     */
    public static void saveAllKids(Context context, String allKids) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ALL_KIDS_ROLES, allKids);
        editor.commit();
    }

    public static void setAppId(Context context, String appId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(APP_ID, appId);
        editor.commit();
    }

    /**
     * Returns "" until setAppId has stored a value.
     */
    public static String getAppId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(APP_ID, "");
    }

    /**
     * Stores the count exactly as passed; this class does no incrementing, capping or resetting,
     * so callers keep it up to date.
     */
    public static void setVerifyParentPasswordErrorTimes(Context context, int times){
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VERIFY_PARENT_PASSWORD_ERROR_TIMES, times);
        editor.commit();
    }

    /**
     * Returns 0 when nothing is stored, so the first read shows no recorded failures.
     */
    public static int getVerifyParentPasswordErrorTimes(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(VERIFY_PARENT_PASSWORD_ERROR_TIMES,0);
    }

    /**
     * Stores the timestamp as a long exactly as passed; the unit is whatever the caller uses.
     */
    public static void setVerifyParentPasswordEnableTs(Context context, long ts){
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(VERIFY_PARENT_PASSWORD_ENABLE_TS, ts);
        editor.commit();
    }

    /**
     * Returns 0 when no timestamp has been stored.
     */
    public static long getVerifyParentPasswordEnableTs(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_CACHE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(VERIFY_PARENT_PASSWORD_ENABLE_TS,0);
    }

}
