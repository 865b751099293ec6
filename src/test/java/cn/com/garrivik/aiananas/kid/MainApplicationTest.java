package cn.com.garrivik.aiananas.kid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void theManifestsApplicationBootsWithItsReactNativeHost() {
        Application application = RuntimeEnvironment.getApplication();

        assertTrue(application instanceof MainApplication);
        assertFalse(((MainApplication) application).getReactNativeHost().hasInstance());
        assertEquals("爱菠萝守护-孩子", application.getString(R.string.app_name));
    }
}
