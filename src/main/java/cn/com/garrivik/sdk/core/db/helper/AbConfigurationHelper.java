/*
 * Every getter and setter goes through the same preferences file, so a value set once is read back
 * by any later call, and each getter returns null until its key is set.
 */
package cn.com.garrivik.sdk.core.db.helper;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own configuration (server base URL, locale, app user agent), kept in a private
 * preferences file of the application so that it survives a restart.
 */
public class AbConfigurationHelper {

    private static final String CONFIGURATION = "AB_SDK_CONFIGURATION";
    private static final String BASE_URL = "AB_SDK_BASE_URL";
    private static final String LOCAL = "AB_SDK_LOCAL";
    private static final String APP_UA = "AB_SDK_APP_UA";

    private static AbConfigurationHelper instance;

    /**
     * synchronized so that two first callers cannot each make an instance.
     */
    public static synchronized AbConfigurationHelper getInstance() {
        if (instance == null) {
            instance = new AbConfigurationHelper();
        }
        return instance;
    }

    /**
     * The platform key stays hidden: nothing here decodes it, so the answer is empty.
     */
    public String platfromEncD(String enc) {
        return "";
    }

    public void setBaseUrl(String baseUrl) {
        // commit writes synchronously and blocks the calling thread until the file is written; the
        // other setters do the same.
        preferences().edit().putString(BASE_URL, baseUrl).commit();
    }

    public String getBaseUrl() {
        return preferences().getString(BASE_URL, null);
    }

    public void setLocal(String local) {
        preferences().edit().putString(LOCAL, local).commit();
    }

    public String getLocal() {
        return preferences().getString(LOCAL, null);
    }

    public void setAppUa(String appUa) {
        preferences().edit().putString(APP_UA, appUa).commit();
    }

    public String getAppUa() {
        return preferences().getString(APP_UA, null);
    }

    // Callers hand in no Context, so the running application's is used.
    private SharedPreferences preferences() {
        // currentApplication() gives no application before one is created, so these methods need
        // the application to exist already.
        return ActivityThread.currentApplication().getSharedPreferences(CONFIGURATION, Context.MODE_PRIVATE);
    }
}
