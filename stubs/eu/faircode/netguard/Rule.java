package eu.faircode.netguard;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * Stand-in for NetGuard's Rule (GPL, not served by a registry), with the one member this app calls:
 * the packages installed on the device.
 */
public class Rule {

    public static List<PackageInfo> getPackages(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }
}
