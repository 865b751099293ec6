package cn.com.garrivik.aiananas.kid;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on this machine (README): Robolectric is the Android host that boots the
 * manifest's application. React Native's JS engine is native and does not load on the JVM, so
 * the bundle's part stops at the host. Not part of the test suite (its name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("started " + application.getClass().getName() + " ("
                + application.getString(R.string.app_name) + "), React Native host: "
                + ((MainApplication) application).getReactNativeHost().getClass().getSuperclass().getName());
    }
}
