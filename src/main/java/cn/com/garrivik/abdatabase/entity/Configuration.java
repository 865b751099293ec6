/*
 * Builds a flat settings record from a KidsSetting and a VipService. newConfiguration creates an
 * empty instance and fills it through updateConfiguration, which can also refresh an existing one
 * in place. Either source may be null, and then the fields it feeds keep their current values.
 */
package cn.com.garrivik.abdatabase.entity;

import cn.com.garrivik.abvpnservice.KidsSetting;
import cn.com.garrivik.abvpnservice.VipService;

public class Configuration {
    public int id;

    public boolean runAtParentMode;

    public String serviceType;

    public String switchParentPasswd;

    public boolean voiceEnable;

    public boolean lockScreenEnable;

    public boolean lockNetworkEnable;

    public Configuration() {
    }

    public static Configuration newConfiguration(final KidsSetting settings, VipService vipService) {
        Configuration configuration = new Configuration();
        Configuration.updateConfiguration(configuration, settings, vipService);
        return configuration;
    }

    /**
     * Changes the instance passed in and returns that same instance. Flags count as on only for
     * the value 1, so 0 or 2 give false.
     */
    public static Configuration updateConfiguration(Configuration configuration, final KidsSetting settings, final VipService vipService) {
        if (settings != null) {
            // A role type of "PARENT" or "parent" sets parent mode; a null role, a null type or
            // any other text clears it.
            if (settings.role != null && settings.role.type != null
                    && settings.role.type.equalsIgnoreCase("parent")) {
                configuration.runAtParentMode = true;
            } else {
                configuration.runAtParentMode = false;
            }
            configuration.voiceEnable = settings.voice_enable.intValue() == 1;
            configuration.switchParentPasswd = settings.switch_parent_passwd;
            configuration.lockScreenEnable = (settings.lock_screen_enable == 1);
            configuration.lockNetworkEnable = (settings.vpn_enable == 1);
        }

        if (vipService != null) {
            configuration.serviceType = vipService.service_type;
        }

        return configuration;
    }

}
