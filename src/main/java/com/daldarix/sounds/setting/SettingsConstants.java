/*
 * Preference key under which SettingManager stores the night mode number.
 */
package com.daldarix.sounds.setting;

public interface SettingsConstants {

    String NIGHT_MODE = "lullaby_nightmode";
}
