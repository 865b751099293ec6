/*
 * Shares the wps_preference preferences file with other processes through
 * RemotePreferenceProvider, under the AUTHORITY content authority.
 */
package cn.com.garrivik.aiananas.kid.service;

import com.crossbowffs.remotepreferences.RemotePreferenceProvider;

public class WpsProvider extends RemotePreferenceProvider{
    public static final String AUTHORITY = "cn.com.garrivik.aiananas.kid.service.provider";
    public static final String PreferenceFile = "wps_preference";
    public WpsProvider(){
        super(AUTHORITY,new String[]{PreferenceFile});
    }
}
