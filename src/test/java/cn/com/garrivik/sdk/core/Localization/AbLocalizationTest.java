/*
 * Checks how AbLocalization picks its language. With nothing chosen, every query answers English.
 * init with false stores the choice in AbConfigurationHelper, and a traditional Chinese choice
 * still counts as simplified for uploads and i18n. init with true changes only the language in
 * memory and leaves the stored value alone.
 */
package cn.com.garrivik.sdk.core.Localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.garrivik.sdk.core.db.helper.AbConfigurationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbLocalizationTest {

    @Test
    public void withNothingChosenTheLanguageIsEnglish() {
        // Clears any in-memory override left by another test, so only the stored choice, here
        // none, decides.
        AbLocalization.localOverride = false;

        assertTrue(AbLocalization.isEn());
        assertFalse(AbLocalization.iszhhans());
        assertEquals(AbLocalization.EN, AbLocalization.getCurrentUploadLanguage());
        assertEquals(AbLocalization.EN, AbLocalization.getI18nLocal());
    }

    @Test
    public void aStoredChoiceHoldsUntilAnOverrideInMemory() {
        AbLocalization.init(AbLocalization.ZH_HANT, false);

        assertEquals(AbLocalization.ZH_HANT, AbConfigurationHelper.getInstance().getLocal());
        assertFalse(AbLocalization.isEn());
        // iszhhans() is true for a traditional choice too, and the upload and i18n values both
        // come out as simplified.
        assertTrue(AbLocalization.iszhhans());
        assertEquals(AbLocalization.ZH_HANS, AbLocalization.getCurrentUploadLanguage());
        assertEquals("zh-Hans", AbLocalization.getI18nLocal());

        // With the override flag, en_GB reads as English without being written to the
        // configuration store.
        AbLocalization.init("en_GB", true);

        assertTrue(AbLocalization.isEn());
        assertEquals(AbLocalization.ZH_HANT, AbConfigurationHelper.getInstance().getLocal());
    }
}
