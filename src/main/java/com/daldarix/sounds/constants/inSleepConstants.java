package com.daldarix.sounds.constants;

/**
 * Shared app constants, implemented by SettingManager; it holds none of its own yet.
 */
public interface inSleepConstants {
}
