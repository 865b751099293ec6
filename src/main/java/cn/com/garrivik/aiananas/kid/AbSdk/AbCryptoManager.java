/*
 * Exposes AbCrypto hashing and AES-256-CBC helpers, the platform inner key and NATS message-id
 * generation to React Native JavaScript. Each method resolves its promise with the helper's
 * result. Each checked crypto exception it catches becomes a rejection whose code is the
 * exception's hashCode as a string and whose data comes from AbRNError.
 */
package cn.com.garrivik.aiananas.kid.AbSdk;

import cn.com.garrivik.natsclient.message.NatsRequest;
import cn.com.garrivik.natsclient.message.RequestMessage;
import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AbCryptoManager extends ReactContextBaseJavaModule {

    public AbCryptoManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void aes256CBCPadDecrypt(String inputString, String key, final Promise promise) {
        try {
            promise.resolve(AbCrypto.aes256CBCPadDecrypt(inputString, key));
        } catch (NoSuchAlgorithmException e) {
            // Exception classes do not override hashCode, so these codes change from one failure
            // to the next and cannot be matched on a fixed value in JavaScript.
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        } catch (NoSuchPaddingException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        } catch (InvalidAlgorithmParameterException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        } catch (InvalidKeyException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        } catch (BadPaddingException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        } catch (IllegalBlockSizeException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        }catch (IllegalArgumentException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        }
    }

    @ReactMethod
    public void aes256CBCPadEncrypt(String inputString, String key, final Promise promise) {
        try {
            promise.resolve(AbCrypto.aes256CBCPadEncrypt(inputString, key));
        } catch (NoSuchAlgorithmException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        } catch (NoSuchPaddingException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        } catch (InvalidAlgorithmParameterException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        } catch (InvalidKeyException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        } catch (BadPaddingException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        } catch (IllegalBlockSizeException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        }
    }
    @ReactMethod
    public void sha1(String inputString, final Promise promise) {
        try {
            String hexString = AbCrypto.sha1(inputString);
            promise.resolve(hexString);
        } catch (NoSuchAlgorithmException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        }
    }
    @ReactMethod
    public void md5(String inputString, final Promise promise) {
        try {
            String hexString = AbCrypto.md5(inputString);
            promise.resolve(hexString);
        } catch (NoSuchAlgorithmException e) {
            promise.reject(String.valueOf(e.hashCode()), new AbRNError(e).errorData());
        }
    }
    @ReactMethod
    public void getInnerKey(final Promise promise) {
        promise.resolve(AbConfigurationHelper.getInstance().platfromEncD(null));
    }
    @ReactMethod
    public void randomMessageId(final Promise promise){
        promise.resolve(NatsRequest.genMessageId(RequestMessage.KIDS_REPLY));
    }

    @Override
    public String getName() {
        return "AbCryptoManager";
    }
}
