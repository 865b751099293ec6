/*
 * Turns a push text into an open or close of the network pause. The text is parsed with
 * VpnPushDataFromJson and checked with isVpnMessage. Then needOpenVpn or needCloseVpn is called,
 * and each acts only for its own vpn_enable value.
 */
package cn.com.garrivik.abvpnservice;

import android.content.Context;

import cn.com.garrivik.sdk.core.log.AbLogger;
import cn.com.garrivik.sdk.core.utils.GsonUtil;

/**
 * The VPN message a push carries, {"msg_type":"vpn","vpn_enable":1|0}: it opens or closes the
 * network pause. The pushes come without a Context, so the running application is used.
 */
public class VpnPushData {

    public String msg_type;
    /**
     * 1 opens and 0 closes; any other value makes both need methods do nothing and answer false.
     */
    public int vpn_enable;

    /** Null when the text is no JSON object. */
    public static VpnPushData VpnPushDataFromJson(String json) {
        try {
            return GsonUtil.fromJson(json, VpnPushData.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public boolean isVpnMessage() {
        return "vpn".equals(msg_type);
    }

    /** Opens the VPN when the message asks for it; answers whether it did. */
    public boolean needOpenVpn() {
        Context context = application();
        if (vpn_enable != 1 || context == null) {
            return false;
        }
        ABVpnService.start("push", context);
        return true;
    }

    /** Closes the VPN (and its monitor) when the message asks for it; answers whether it did. */
    public boolean needCloseVpn() {
        Context context = application();
        if (vpn_enable != 0 || context == null) {
            return false;
        }
        // vpnOnly is false, so the monitor stops too and a VPN closed by a push stays closed.
        ABVpnService.stop("push", context, false);
        return true;
    }

    /**
     * Reads the current Application through ActivityThread by reflection. Any reflective failure
     * is logged and gives null, so both need methods answer false.
     */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            AbLogger.d(e);
            return null;
        }
    }
}
