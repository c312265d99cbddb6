/*
 * Copies five settings from shared Compose state into SharedPreferences in one editor transaction,
 * each under a fixed key.
 */
package com.zalvorio.hyperion

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

// Writes the current settings back to the shared preferences.
class SavePreferencesAction(
    private val prefs: SharedPreferences,
    private val isDarkMode: MutableState<Boolean>,
    private val useDynamicColors: MutableState<Boolean>,
    private val isDayMonthFormat: MutableState<Boolean>,
    private val isHostMode: MutableState<Boolean>,
    private val showLiveIndicator: MutableState<Boolean>
) {
    /**
     * Values are read at call time, so each call saves the latest settings; apply() updates the
     * in-memory preferences at once and writes to disk in the background.
     */
    operator fun invoke() {
        prefs.edit()
            .putBoolean("is_dark_mode", isDarkMode.value)
            .putBoolean("use_dynamic_colors", useDynamicColors.value)
            .putBoolean("is_day_month_format", isDayMonthFormat.value)
            .putBoolean("is_host_mode", isHostMode.value)
            .putBoolean("show_live_indicator", showLiveIndicator.value)
            .apply()
    }
}
