/*
 * Runs a one-shot local-network discovery over Wi-Fi: startDiscovery encrypts the payload, hands
 * it to Discovery on the given port and waits for a reply that onRcvData accepts and decrypts.
 * Request and reply use one key: the MD5 of the device's Wi-Fi IP address joined with
 * platfromEncD(null), so the key changes whenever that address changes. Every outcome ends in
 * onSuccess or onFailed, and the callback fires at most once because each of them clears it after
 * use.
 */
package cn.com.garrivik.abvpnservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.garrivik.broadcastdiscovery.Discovery;
import cn.com.garrivik.broadcastdiscovery.DiscoveryCallback;
import cn.com.garrivik.broadcastdiscovery.DiscoveryData;
import cn.com.garrivik.broadcastdiscovery.RequestData;
import cn.com.garrivik.broadcastdiscovery.ResponseData;
import cn.com.garrivik.sdk.cloudapi.api.AbCrypto;
import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;
import cn.com.garrivik.sdk.core.exception.AbException;
import cn.com.garrivik.sdk.core.utils.GsonUtil;
import cn.com.garrivik.sdk.core.utils.NetWorkUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class APDiscoveryTask {

    private Context context;
    /**
     * Only one Discovery is kept per task; startDiscovery stops and replaces any earlier one
     * before starting a new one.
     */
    private Discovery discovery;
    /**
     * Set to null after the first success or failure, which turns every later outcome into a
     * no-op.
     */
    private APDiscoveryTaskCallback callback;

    public APDiscoveryTask(Context context, APDiscoveryTaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }


    /**
     * True only when an active network exists, is connected and is of Wi-Fi type; mobile data or
     * no network gives false.
     */
    public boolean isNetInWifiNetwork(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }
    
    public void startDiscovery(int port, String api, int timeout_sec, String data) {
        // Discovery needs Wi-Fi, so without it failure is reported at once and no Discovery is
        // created.
        if(!isNetInWifiNetwork(context)) {
            onFailed();
            return;
        }
        try {
            // Stops a discovery left from an earlier call so that two never run on the same task
            // at once.
            if(discovery != null) {
                discovery.stop();
                discovery = null;
            }
            discovery = new Discovery(port, context);
            // The request JSON carries the api name and the encrypted data; timeout_sec is passed
            // to Discovery unchanged.
            discovery.start(timeout_sec, GsonUtil.toJson(requestData(api, data)), new DiscoveryCallback() {
                @Override
                public void discoveryFailed(AbException e) {
                    onFailed();
                }

                @Override
                public  void discoveryRcvData(DiscoveryData data) {
                    try {
                        // A reply that onRcvData rejects (null) is ignored and discovery keeps
                        // waiting; the first accepted reply reports success and stops discovery.
                        if (onRcvData(data.data) != null) {
                            onSuccess();
                            if(discovery != null) {
                                discovery.stop();
                            }
                        }
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        onFailed();
                    } catch (IllegalBlockSizeException e) {
                        e.printStackTrace();
                        onFailed();
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                        onFailed();
                    } catch (BadPaddingException e) {
                        e.printStackTrace();
                        onFailed();
                    } catch (InvalidAlgorithmParameterException e) {
                        e.printStackTrace();
                        onFailed();
                    } catch (NoSuchPaddingException e) {
                        e.printStackTrace();
                        onFailed();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        onFailed();
                    }
                }

                // Reached when discovery finishes; after a success the callback is already null,
                // so this reports failure only when no reply was accepted.
                @Override
                public void discoveryDone() {
                    onFailed();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            onFailed();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            onFailed();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            onFailed();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            onFailed();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            onFailed();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            onFailed();
        } catch (BadPaddingException e) {
            e.printStackTrace();
            onFailed();
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            onFailed();
        }
    }

    private void onSuccess() {
        if(callback != null) {
            callback.success();
            callback = null;
        }
    }

    private void onFailed() {
        if(callback != null) {
            callback.failed();
            callback = null;
        }
    }

    /**
     * Parses the reply as ResponseData and accepts it only when ret_code is 200, ret_msg is set
     * and data is non-empty. The data is then AES-256-CBC decrypted with the same key derivation
     * as requestData, and the whole response is serialised back to JSON. A null input or a
     * rejected reply gives null.
     */
    private String onRcvData(String dataFromLocalService) throws NoSuchAlgorithmException, IllegalBlockSizeException, InvalidKeyException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalArgumentException {
        if(dataFromLocalService != null) {
            ResponseData rsp = GsonUtil.fromJson(dataFromLocalService, ResponseData.class);
            if (rsp.ret_msg != null && rsp.ret_code == 200 && rsp.data != null && rsp.data.length() > 0) {
                // The key is rebuilt when the reply arrives, from the Wi-Fi IP address at that
                // moment, so it matches the request key only if the address did not change in
                // between.
                String key = AbCrypto.md5(NetWorkUtils.getWifiIpAddress(this.context) + AbConfigurationHelper.getInstance().platfromEncD(null));
                rsp.data = AbCrypto.aes256CBCPadDecrypt(rsp.data, key);
                return GsonUtil.toJson(rsp);
            }
        }
        return null;
    }


    /**
     * Encrypts data with AES-256-CBC under the MD5 of the Wi-Fi IP address plus platfromEncD(null)
     * and wraps the result with api in a RequestData; the api name itself goes out unencrypted.
     */
    private RequestData requestData(String api, String data) throws IOException, NoSuchAlgorithmException, IllegalBlockSizeException, InvalidKeyException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchPaddingException {
        String key = AbCrypto.md5(NetWorkUtils.getWifiIpAddress(context) + AbConfigurationHelper.getInstance().platfromEncD(null));
        data = AbCrypto.aes256CBCPadEncrypt(data, key);
        return new RequestData(api, data);
    }
}
