/*
 * Plays the React context for module tests. The constructor resumes a Robolectric activity and
 * then builds the package's modules against this context; tests fetch the modules by name with
 * module(). getJSModule intercepts event emission, so whatever a module sends to JS lands in the
 * events list, where tests can assert on it.
 */
package cn.com.garrivik.testing;

import android.app.Activity;
import android.content.Context;

import cn.com.garrivik.aiananas.kid.GarrivikPackage;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test helper: the JS side of the bridge. The modules are built as GarrivikPackage builds them,
 * on a context that records the events they emit ("name: body"), and with a running activity as
 * their current one (React Native's JS engine is native and does not load on the JVM).
 */
public class Bridge extends ReactApplicationContext {

    /**
     * Modules may emit from any thread, so additions are made while holding this list's own lock.
     */
    public final List<String> events = new ArrayList<>();
    public final List<NativeModule> modules;
    public final Activity activity;

    public Bridge(Context context) {
        super(context);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The host is resumed before the modules exist, so a module that reads the current
        // activity while it is being constructed already sees this one.
        onHostResume(activity);
        modules = new GarrivikPackage().createNativeModules(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        for (NativeModule module : modules) {
            if (module.getName().equals(name)) {
                return (T) module;
            }
        }
        // A name that no module reports is a test error rather than a null result.
        throw new IllegalArgumentException(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return super.getJSModule(jsInterface);
        }
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    if (method.getName().equals("emit")) {
                        synchronized (events) {
                            // Recorded as "name: body", using each argument's string form. Calls
                            // on the emitter other than emit are ignored.
                            events.add(args[0] + ": " + args[1]);
                        }
                    }
                    return null;
                });
    }
}
