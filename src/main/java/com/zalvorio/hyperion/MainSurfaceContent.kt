/*
 * Chooses between the onboarding flow and the schedule screen from a shared first-run flag. It
 * hands each screen the current settings plus callbacks that write straight into state holders
 * passed in by the caller, so a change made on either screen updates that same state and
 * recomposes this content. Finishing onboarding saves the flag to preferences before clearing it
 * in memory, so the schedule screen is shown from then on.
 */
package com.zalvorio.hyperion

import android.content.SharedPreferences
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * Holds references to caller-owned state, so every setter lambda below mutates that shared state
 * rather than a private copy.
 */
class MainSurfaceContent(
    private val isFirstTime: MutableState<Boolean>,
    private val isDarkMode: MutableState<Boolean>,
    private val useDynamicColors: MutableState<Boolean>,
    private val showLiveIndicator: MutableState<Boolean>,
    private val isDayMonthFormat: MutableState<Boolean>,
    private val isHostMode: MutableState<Boolean>,
    private val prefs: SharedPreferences
) {
    @Composable
    fun Content() {
        // Both branches draw inside one full-screen Surface using the theme's background colour.
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // Onboarding is shown until the user finishes it once.
            if (isFirstTime.value) {
                OnboardingScreen(
                    isDarkMode = isDarkMode.value, onDarkModeChange = { isDarkMode.value = it },
                    useDynamicColors = useDynamicColors.value, onDynamicColorsChange = { useDynamicColors.value = it },
                    showLiveIndicator = showLiveIndicator.value, onLiveIndicatorChange = { showLiveIndicator.value = it },
                    isDayMonthFormat = isDayMonthFormat.value, onDayMonthFormatChange = { isDayMonthFormat.value = it },
                    isHostMode = isHostMode.value, onHostModeChange = { isHostMode.value = it },
                    onStart = {
                        prefs.edit().putBoolean("is_first_time", false).apply()
                        isFirstTime.value = false
                    }
                )
            } else {
                // Gets the same five settings and setters as onboarding, but no start callback.
                ScheduleScreen(
                    isDarkMode = isDarkMode.value, onDarkModeChange = { isDarkMode.value = it },
                    useDynamicColors = useDynamicColors.value, onDynamicColorsChange = { useDynamicColors.value = it },
                    isDayMonthFormat = isDayMonthFormat.value, onDayMonthFormatChange = { isDayMonthFormat.value = it },
                    isHostMode = isHostMode.value, onHostModeChange = { isHostMode.value = it },
                    showLiveIndicator = showLiveIndicator.value, onLiveIndicatorChange = { showLiveIndicator.value = it }
                )
            }
        }
    }
}
