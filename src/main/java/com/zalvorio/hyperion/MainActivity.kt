/*
 * Builds the app's theme and hands the screen to MainSurfaceContent, backing each boolean setting
 * with a Compose state read from the "settings" preferences. The theme, MainSurfaceContent and
 * SavePreferencesAction share these state objects. A change made by the UI therefore reaches the
 * colour scheme and, through the LaunchedEffect, the saver.
 */
package com.zalvorio.hyperion

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("settings", MODE_PRIVATE)
        // Reads the stored value once at creation; every default is false except is_first_time,
        // which starts true when the key is absent.
        fun flag(key: String, default: Boolean = false) = mutableStateOf(prefs.getBoolean(key, default))
        val isDarkMode = flag("is_dark_mode")
        val useDynamicColors = flag("use_dynamic_colors")
        val showLiveIndicator = flag("show_live_indicator")
        val isDayMonthFormat = flag("is_day_month_format")
        val isHostMode = flag("is_host_mode")
        val save = SavePreferencesAction(prefs, isDarkMode, useDynamicColors, isDayMonthFormat, isHostMode, showLiveIndicator)
        val surface = MainSurfaceContent(
            flag("is_first_time", true), isDarkMode, useDynamicColors, showLiveIndicator, isDayMonthFormat, isHostMode, prefs
        )
        setContent {
            val dark = isDarkMode.value
            // Runs save after the first composition and again whenever one of these five values
            // changes; is_first_time is not a key, so a change to it alone does not start this
            // effect.
            LaunchedEffect(dark, useDynamicColors.value, isDayMonthFormat.value, isHostMode.value, showLiveIndicator.value) { save() }
            val colorScheme = when {
                // Dynamic colours need API 31 (S); below that the flag is ignored and the static
                // scheme follows dark.
                useDynamicColors.value && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
                    if (dark) dynamicDarkColorScheme(this) else dynamicLightColorScheme(this)
                dark -> darkColorScheme()
                else -> lightColorScheme()
            }
            MaterialTheme(colorScheme = colorScheme) { surface.Content() }
        }
    }
}
