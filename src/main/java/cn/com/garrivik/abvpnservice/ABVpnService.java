/*
 * Runs the network pause as a VpnService that is driven by command intents. The static start and
 * stop helpers send a command. On each start, onStartCommand closes any old tun, builds a new one
 * that leaves only the allowed packages outside, then reports the result through NatsHelper. The
 * static running flag mirrors whether a tun is held, so other code can ask without binding. The
 * allowed list comes from the setting that setKidsSetting stored, so a new setting takes effect on
 * the next start command. onRevoke and onDestroy both release the tun and stop the ping.
 */
package cn.com.garrivik.abvpnservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import cn.com.garrivik.natsclient.message.ResponseMessage;
import cn.com.garrivik.sdk.core.log.AbLogger;
import cn.com.garrivik.sdk.core.utils.GsonUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * The network pause: a VPN that every app but the allowed ones (the kid's settings, and this app)
 * is routed into. Nothing reads the tun device, so their traffic goes nowhere. While it runs it
 * reports its state, pings and uploads network accounting through NatsHelper, and the VPN monitor
 * brings it back when the system revokes it.
 */
public class ABVpnService extends VpnService {

    /**
     * These are the extras of the command intent; the reason is only written to the log.
     */
    private static final String EXTRA_COMMAND = "command";
    private static final String EXTRA_REASON = "reason";
    private static final String COMMAND_START = "start";
    private static final String COMMAND_STOP = "stop";
    private static final String SETTINGS = "abvpnservice_kids_setting";
    private static final String KIDS_SETTING = "kids_setting";

    /**
     * It is shared by every caller in the process. It is set only after establish and cleared
     * first in closeVpn, so it is false between two tuns.
     */
    private static volatile boolean running;

    /**
     * This is the tun descriptor: holding it open keeps the VPN up, and closing it drops it.
     */
    private ParcelFileDescriptor vpn;
    private NatsHelper natsHelper;

    public static void start(String reason, Context context) {
        context.startService(new Intent(context, ABVpnService.class)
                .putExtra(EXTRA_COMMAND, COMMAND_START).putExtra(EXTRA_REASON, reason));
    }

    /** With vpnOnly false the VPN monitor stops too, so nothing brings the VPN back. */
    public static void stop(String reason, Context context, boolean vpnOnly) {
        if (!vpnOnly) {
            VPNMonitorService.stopVpnMonitor(context);
        }
        context.startService(new Intent(context, ABVpnService.class)
                .putExtra(EXTRA_COMMAND, COMMAND_STOP).putExtra(EXTRA_REASON, reason));
    }

    /**
     * It reads the static flag only; the context is not used.
     */
    public static boolean isRunning(Context context) {
        return running;
    }

    /**
     * Keeps the kid's settings (KidsSetting JSON as the cloud sends it) that the next start reads,
     * and the network status they carry for the accounting session.
     */
    public static void setKidsSetting(Context context, String json) {
        // commit writes synchronously, so a start sent right after this call reads the new
        // setting.
        settings(context).edit().putString(KIDS_SETTING, json).commit();
        KidsSetting setting = GsonUtil.fromJson(json, KidsSetting.class);
        if (setting != null) {
            NetworkAccountingSession.setNetworkStatus(context, setting.current_network_status);
        }
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        natsHelper = new NatsHelper(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system is restarting the sticky service, and it counts as a
        // start.
        String reason = intent == null ? "restart" : intent.getStringExtra(EXTRA_REASON);
        AbLogger.d("ABVpnService", (intent == null ? COMMAND_START : intent.getStringExtra(EXTRA_COMMAND)) + ": " + reason);
        if (intent != null && COMMAND_STOP.equals(intent.getStringExtra(EXTRA_COMMAND))) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A repeated start replaces the tun: the old one is closed before the new one is built.
        closeVpn();
        // prepare returns null only when this app already holds the VPN consent. Otherwise no tun
        // is built and the start counts as failed.
        vpn = prepare(this) == null ? establish() : null;
        running = vpn != null;
        if (running) {
            VPNMonitorService.startVpnMonitor(this);
            natsHelper.startVpnSuccess(report);
            natsHelper.startPing();
        } else {
            natsHelper.startVpnFailed(report);
            stopSelf();
        }
        // The service is sticky, so the system recreates it after it is killed and sends a null
        // intent, which starts the VPN again.
        return START_STICKY;
    }

    /**
     * Any IOException or runtime failure while building gives null, and onStartCommand reports
     * that as a failed start.
     */
    private ParcelFileDescriptor establish() {
        try {
            // Every IPv4 and IPv6 destination goes into the tun.
            Builder builder = new Builder().setSession("garrivik")
                    .addAddress(InetAddress.getByName("10.1.10.1"), 32).addRoute(InetAddress.getByName("0.0.0.0"), 0)
                    .addAddress(InetAddress.getByName("fd00:1:fd00:1:fd00:1:fd00:1"), 128).addRoute(InetAddress.getByName("::"), 0);
            for (String packageName : allowedPackages()) {
                // Disallowed applications bypass the VPN, so these packages keep their network. A
                // package that is not installed is logged and skipped rather than failing the
                // whole build.
                try {
                    builder.addDisallowedApplication(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    AbLogger.d("not installed: " + packageName);
                }
            }
            return builder.establish();
        } catch (IOException | RuntimeException e) {
            AbLogger.d(e);
            return null;
        }
    }

    /**
     * Returns the packages kept out of the VPN. With no stored setting or no vpn_package rule, the
     * list starts empty and ends up holding only this app.
     */
    private ArrayList<String> allowedPackages() {
        KidsSetting setting = GsonUtil.fromJson(settings(this).getString(KIDS_SETTING, ""), KidsSetting.class);
        ArrayList<String> allowed = setting != null && setting.vpn_package != null
                ? setting.vpn_package.getAllowedRules(this) : new ArrayList<>();
        // This app is always kept out, and added only once, so its own traffic, such as the
        // NatsHelper reports, never enters the tun.
        if (!allowed.contains(getPackageName())) {
            allowed.add(getPackageName());
        }
        return allowed;
    }

    /**
     * Can be called when no tun is held; it then only clears the flag. A failing close is logged,
     * and the field is cleared anyway.
     */
    private void closeVpn() {
        running = false;
        if (vpn != null) {
            try {
                vpn.close();
            } catch (IOException e) {
                AbLogger.d(e);
            }
            vpn = null;
        }
    }

    @Override
    public void onRevoke() {
        // The system has taken the VPN away, so the tun is released and the receiver is told it
        // was revoked; the monitor uses this to bring the VPN back.
        closeVpn();
        natsHelper.stopPing();
        VpnMonitorReciver.sendVpnRevoked(this, true);
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        closeVpn();
        natsHelper.stopPing();
        super.onDestroy();
    }

    /**
     * One callback serves both the success and the failure report; either outcome is only logged.
     */
    private final NatsHelper.NatsHelperCallback report = new NatsHelper.NatsHelperCallback() {
        @Override
        public void onSuccess(ResponseMessage result) {
            AbLogger.d("vpn status reported");
        }

        @Override
        public void onFailed() {
            AbLogger.d("vpn status not reported");
        }
    };
}
