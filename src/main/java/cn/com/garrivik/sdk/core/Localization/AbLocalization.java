/*
 * Keeps the SDK's language either only in memory or in configuration through
 * AbConfigurationHelper, as chosen by init's override flag, and maps it to fixed codes.
 * getSdkLocal reads from whichever source that flag selects, isEn and iszhhans test only the
 * prefix of the stored language, and the code getters return English when isEn holds and
 * simplified Chinese otherwise.
 */
package cn.com.garrivik.sdk.core.Localization;

import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;

public class AbLocalization {

    public final static String EN = "en_US";
    public final static String ZH_HANT = "zh_HK";
    public final static String ZH_HANS = "zh_CN";

    public static boolean localOverride = false;
    public static String currentLocal = null;


    /**
     * 设置语言，可以为null
     *
     * @param local 语言
     * @param override 为 true 时只保存在内存中，否则写入配置
     */
    public static void init(final String local, boolean override) {
        localOverride = override;
        currentLocal = local;
        if (!override) {
            AbConfigurationHelper.getInstance().setLocal(local);
        }
    }

    public static String getCurrentUploadLanguage() {
        if (isEn()) {
            return EN;
        } else {
            return ZH_HANS;
        }
    }

    public static String getI18nLocal() {
        if (isEn()) {
            return EN;
        } else {
            return "zh-Hans";
        }
    }

    public static String getSdkLocal() {
        if (localOverride) {
            return currentLocal;
        } else {
            return AbConfigurationHelper.getInstance().getLocal();
        }
    }

    /**
     * A null language counts as English, so both code getters then return English codes; "zh_HK"
     * gives false, so getCurrentUploadLanguage returns "zh_CN".
     */
    public final static boolean isEn() {
        String local = getSdkLocal();
        if (null == local) {
            return true;
        }

        if (local.startsWith("en_")) {
            return true;
        }
        return false;
    }

    /**
     * Only the "zh_" prefix is checked, so "zh_HK" also returns true; null returns false.
     */
    public final static boolean iszhhans() {
        String local = getSdkLocal();
        if (null == local) {
            return false;
        }

        if (local.startsWith("zh_")) {
            return true;
        }
        return false;
    }

}
