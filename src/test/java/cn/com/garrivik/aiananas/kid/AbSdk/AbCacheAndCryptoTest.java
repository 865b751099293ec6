/*
 * Checks the cache and crypto modules that the Bridge hands out by name, running each method
 * against an Answer and comparing what it settles with. The cache test sends data through the
 * preference store served by WpsProvider, then covers a cached parent kept per server and a capped
 * count of wrong parent passwords. The crypto tests reuse an MD5 digest as the AES key. A refusal
 * settles as the string "rejected <code> <json>", so matching that text checks both the code and
 * the message.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.garrivik.aiananas.kid.service.WpsProvider;
import cn.com.garrivik.sdk.core.cache.BizCache;
import cn.com.garrivik.testing.Answer;
import cn.com.garrivik.testing.Bridge;

import com.crossbowffs.remotepreferences.RemotePreferences;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbCacheAndCryptoTest {

    /**
     * JUnit builds a new instance for every test, so each test gets its own Bridge and modules
     * while sharing the Robolectric application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Bridge bridge = new Bridge(context);
    private final AbCacheApiManager cache = bridge.module("AbCacheApiManager");
    private final AbCryptoManager crypto = bridge.module("AbCryptoManager");

    /**
     * Hands a fresh Answer to the call and reads it as soon as the call returns, so it only fits
     * methods that settle before returning.
     */
    private static Object call(Consumer<Answer> call) {
        Answer answer = new Answer();
        call.accept(answer);
        return answer.get();
    }

    @Test
    public void theKidListAndParentFlagGoThroughTheSharedStore() {
        // Before the provider is registered, the kid list reads as empty text; after cleanAllKids
        // it reads as "{}", so the two empty states differ.
        assertEquals("", call(cache::getAllKids));
        Robolectric.setupContentProvider(WpsProvider.class, WpsProvider.AUTHORITY);
        RemotePreferences shared = new RemotePreferences(context, WpsProvider.AUTHORITY, WpsProvider.PreferenceFile);
        shared.edit().putString("ALL_KIDS", "{\"kids\":[7]}").commit();

        assertEquals("{\"kids\":[7]}", call(cache::getAllKids));
        assertEquals(true, call(cache::cleanAllKids));
        assertEquals("{}", call(cache::getAllKids));

        // The flag lands in the plain SharedPreferences file behind WpsProvider, but
        // BizCache.isParentMode still answers false afterwards.
        cache.setRunningAtParentMode(true);
        assertTrue(context.getSharedPreferences(WpsProvider.PreferenceFile, Context.MODE_PRIVATE).getBoolean("PARENT_MODE", false));
        assertEquals(false, BizCache.isParentMode(context));
    }

    @Test
    public void theCachedParentIsKeptForEachServer() {
        String refused = "rejected -1 {\"code\":-1,\"message\":\"保存数据失败\",\"userInfo\":\"\"}";
        bridge.onHostDestroy();
        // Under the first server nothing is cached and an empty parent is refused. A stored parent
        // is read back only while that same server is set, as the second setEnv shows.
        BizCache.setEnv(context, "nats://127.0.0.1:1", "http://127.0.0.1:1", "", "");
        assertEquals(refused, call(cache::getCachedParent));
        assertEquals(refused, call(a -> cache.setCachedParent("", a)));
        assertEquals(true, call(a -> cache.setCachedParent("{\"id\":3}", a)));
        assertEquals("{\"id\":3}", call(cache::getCachedParent));

        BizCache.setEnv(context, "nats://127.0.0.1:2", "http://127.0.0.1:2", "", "");
        assertEquals(refused, call(cache::getCachedParent));
    }

    @Test
    public void wrongParentPasswordsBlockVerificationUntilTheDayEnds() {
        assertEquals(5, call(cache::getMaxVerifyParentPasswordTimes));
        // Up to the maximum of 5, the count is kept as given and no wait is reported. Writing 6
        // clamps it to 5 and gives a wait above zero and at most 86400 seconds, one day.
        cache.setVerifyParentPasswordErrorTimes(2);
        assertEquals(2, call(cache::getVerifyParentPasswordErrorTimes));
        assertEquals(0, call(cache::getVerifyParentPasswordEnableDeltaTime));

        cache.setVerifyParentPasswordErrorTimes(6);
        assertEquals(5, call(cache::getVerifyParentPasswordErrorTimes));
        int delta = (Integer) call(cache::getVerifyParentPasswordEnableDeltaTime);
        assertTrue(delta > 0 && delta <= 86400);
    }

    @Test
    public void cryptoCallsAnswerDigestsAndCipherText() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", call(a -> crypto.sha1("abc", a)));
        // The 32-character hex MD5 digest is reused as the AES key below, while the five-character
        // "short" is refused.
        String key = (String) call(a -> crypto.md5("abc", a));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", key);

        String secret = (String) call(a -> crypto.aes256CBCPadEncrypt("{\"pin\":\"1234\"}", key, a));
        assertNotEquals("{\"pin\":\"1234\"}", secret);
        assertEquals("{\"pin\":\"1234\"}", call(a -> crypto.aes256CBCPadDecrypt(secret, key, a)));

        // Message ids are 32 lowercase hex characters, and two calls in a row give different ids.
        String id = (String) call(crypto::randomMessageId);
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertNotEquals(id, call(crypto::randomMessageId));
    }

    @Test
    public void badKeysAndCipherTextAreRejected() {
        String other = (String) call(a -> crypto.md5("other", a));
        String secret = (String) call(a -> crypto.aes256CBCPadEncrypt("hello", (String) call(b -> crypto.md5("abc", b)), a));
        // Each case is refused with text starting "rejected ": a short key on encrypt, the wrong
        // key on decrypt, and input that is not cipher text.
        assertTrue(((String) call(a -> crypto.aes256CBCPadEncrypt("hello", "short", a))).startsWith("rejected "));
        assertTrue(((String) call(a -> crypto.aes256CBCPadDecrypt(secret, other, a))).startsWith("rejected "));
        assertTrue(((String) call(a -> crypto.aes256CBCPadDecrypt("not base64!", other, a))).startsWith("rejected "));
    }
}
