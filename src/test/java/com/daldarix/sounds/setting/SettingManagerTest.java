/*
 * Checks that the four SettingManager values read back what was written, that night mode is stored
 * as a string in one named preferences file, and that a null context gives the defaults and saves
 * nothing.
 */
package com.daldarix.sounds.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedSettingsReadBackAsStringsInOneFile() {
        SettingManager.setNightMode(context, 1);
        SettingManager.setRateApp(context, true);
        SettingManager.setAppMode(context, true);
        // This value is larger than an int can hold, so reading it back proves the full long is
        // kept.
        SettingManager.setAdShowTime(context, 1234567890123L);

        assertEquals(1, SettingManager.getNightMode(context));
        assertTrue(SettingManager.getRateApp(context));
        assertTrue(SettingManager.getAppMode(context));
        assertEquals(1234567890123L, SettingManager.getAdShowTime(context));
        // Reading the raw preferences shows that night mode is stored as the string "1" under
        // "lullaby_nightmode" in "sssoft_prefs".
        assertEquals("1", context.getSharedPreferences("sssoft_prefs", Context.MODE_PRIVATE)
                .getString("lullaby_nightmode", null));
    }

    @Test
    public void unsetOrWithoutContextGivesTheDefaults() {
        // A real context with nothing saved and a null context must give the same defaults.
        for (Context maybe : new Context[] {context, null}) {
            assertEquals(0, SettingManager.getNightMode(maybe));
            assertFalse(SettingManager.getRateApp(maybe));
            assertFalse(SettingManager.getAppMode(maybe));
            assertEquals(0L, SettingManager.getAdShowTime(maybe));
        }
        // A write with a null context must leave nothing behind, which is checked by reading
        // through the real context.
        SettingManager.setNightMode(null, 1);
        assertEquals(0, SettingManager.getNightMode(context));
    }
}
