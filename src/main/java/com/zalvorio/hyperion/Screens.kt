/*
 * Compose screens for onboarding, settings and the schedule, with every setting hoisted: each
 * screen takes a value plus a change callback and passes both down to SettingSwitch rows.
 * ScheduleScreen keeps view-only state in remembered states: the typed group, refresh, the
 * calendar toggle and the settings sheet. It reads the schedule and loading flag from
 * ScheduleViewModel and forwards all of it to ScheduleContent. ScheduleItem and MultiColumnContent
 * render events through the view model's formatDate and isLive.
 */
package com.zalvorio.hyperion

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zalvorio.hyperion.model.ScheduleEvent
import com.zalvorio.hyperion.ui.ScheduleViewModel

@Composable
fun OnboardingScreen(
    isDarkMode: Boolean,
    onDarkModeChange: (Boolean) -> Unit,
    useDynamicColors: Boolean,
    onDynamicColorsChange: (Boolean) -> Unit,
    showLiveIndicator: Boolean,
    onLiveIndicatorChange: (Boolean) -> Unit,
    isDayMonthFormat: Boolean,
    onDayMonthFormatChange: (Boolean) -> Unit,
    isHostMode: Boolean,
    onHostModeChange: (Boolean) -> Unit,
    onStart: () -> Unit
) {
    Column(Modifier.padding(24.dp)) {
        Text("Welcome", style = MaterialTheme.typography.headlineMedium)
        // Arguments are positional and follow SettingsContent's order, which puts dynamic colours
        // before date format and the live indicator last, unlike this function's own parameter
        // order.
        SettingsContent(
            isDarkMode, onDarkModeChange, useDynamicColors, onDynamicColorsChange, isDayMonthFormat,
            onDayMonthFormatChange, isHostMode, onHostModeChange, showLiveIndicator, onLiveIndicatorChange
        )
        TextButton(onStart) { Text("Start") }
    }
}

@Composable
fun SettingsContent(
    isDarkMode: Boolean,
    onDarkModeChange: (Boolean) -> Unit,
    useDynamicColors: Boolean,
    onDynamicColorsChange: (Boolean) -> Unit,
    isDayMonthFormat: Boolean,
    onDateFormatChange: (Boolean) -> Unit,
    isHostMode: Boolean,
    onHostModeChange: (Boolean) -> Unit,
    showLiveIndicator: Boolean,
    onLiveIndicatorChange: (Boolean) -> Unit
) {
    Column(Modifier.padding(16.dp)) {
        SettingSwitch("Dark mode", isDarkMode, onDarkModeChange)
        SettingSwitch("Dynamic colours", useDynamicColors, onDynamicColorsChange)
        SettingSwitch("Day/month date format", isDayMonthFormat, onDateFormatChange)
        SettingSwitch("Host mode", isHostMode, onHostModeChange)
        SettingSwitch("Live indicator", showLiveIndicator, onLiveIndicatorChange)
    }
}

// The whole row is the switch, label included.
@Composable
private fun SettingSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // toggleable calls onCheckedChange with the negated value, and the Switch gets a null handler,
    // so the row is the only click target and one tap makes one change.
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onCheckedChange).padding(8.dp)) {
        Text(label, Modifier.weight(1f))
        Switch(checked, null)
    }
}

@Composable
fun ScheduleScreen(
    isDarkMode: Boolean,
    onDarkModeChange: (Boolean) -> Unit,
    useDynamicColors: Boolean,
    onDynamicColorsChange: (Boolean) -> Unit,
    isDayMonthFormat: Boolean,
    onDayMonthFormatChange: (Boolean) -> Unit,
    isHostMode: Boolean,
    onHostModeChange: (Boolean) -> Unit,
    showLiveIndicator: Boolean,
    onLiveIndicatorChange: (Boolean) -> Unit
) {
    // Comes from the nearest ViewModelStoreOwner, so recompositions reuse one instance and its
    // initial load is not repeated.
    val vm: ScheduleViewModel = viewModel()
    // Null means nothing has been typed yet; clearing the field stores "", which is not null, so
    // it does not fall back to the first group.
    val typedGroup = remember { mutableStateOf<String?>(null) }
    // Until the user types, this follows the schedule's first key: it is empty while the map is
    // empty and picks up a group once a load assigns schedule.
    val activeGroup = typedGroup.value ?: vm.schedule.value.keys.firstOrNull().orEmpty()
    val isRefreshing = remember { mutableStateOf(false) }
    val isCalendarView = remember { mutableStateOf(false) }
    val showSettings = remember { mutableStateOf(false) }

    // Keyed on both: a load may end before the pull's recomposition.
    LaunchedEffect(isRefreshing.value, vm.isLoading.value) {
        // Only clears the flag; while a load is still running it stays set until isLoading turns
        // false and re-runs this effect.
        if (!vm.isLoading.value) isRefreshing.value = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { TextField(activeGroup, { typedGroup.value = it }, singleLine = true) },
                actions = {
                    TextButton(onClick = { isCalendarView.value = !isCalendarView.value }) {
                        Text(if (isCalendarView.value) "List" else "Calendar")
                    }
                    TextButton(onClick = { showSettings.value = true }) { Text("Settings") }
                }
            )
        }
    ) { padding ->
        // Invoked, not handed over: Kotlin 2.1.20's Compose compiler gives it no Function3 bridge.
        ScheduleContent(
            isRefreshing, vm, activeGroup, isDayMonthFormat, showLiveIndicator, vm.schedule,
            isCalendarView, showSettings, isDarkMode, onDarkModeChange, useDynamicColors,
            onDynamicColorsChange, onDayMonthFormatChange, isHostMode, onHostModeChange,
            onLiveIndicatorChange, rememberModalBottomSheetState()
        )(padding)
    }
}

@Composable
fun ScheduleItem(event: ScheduleEvent, isDayMonthFormat: Boolean, showLiveIndicator: Boolean, vm: ScheduleViewModel) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text(event.title, style = MaterialTheme.typography.titleMedium)
            // %tR prints 24-hour HH:mm, so a start of 09:00 and an end of 10:30 on day 5 of month
            // 3 give "05/03 09:00-10:30" in day/month form.
            Text(vm.formatDate(event.startTime, isDayMonthFormat) + " %tR-%tR".format(event.startTime, event.endTime))
            Text(event.location)
            // Shown only when the setting is on and the current time falls inside the event.
            if (showLiveIndicator && vm.isLive(event)) Text("LIVE", color = MaterialTheme.colorScheme.error)
        }
    }
}

@Composable
fun MultiColumnContent(vm: ScheduleViewModel, events: List<ScheduleEvent>, isDayMonthFormat: Boolean, showLiveIndicator: Boolean) {
    Row(Modifier.fillMaxSize().horizontalScroll(rememberScrollState()).padding(8.dp)) {
        // Sorting before grouping keeps each day's events in start order, and groupBy keeps keys
        // in first-seen order, so columns run from the earliest day; days without events get no
        // column.
        events.sortedBy { it.startTime }.groupBy { it.startTime.toLocalDate() }.forEach { (day, dayEvents) ->
            Column(Modifier.padding(8.dp).verticalScroll(rememberScrollState())) {
                // day is a LocalDate, which carries the day and month fields both patterns need.
                Text(vm.formatDate(day, isDayMonthFormat), style = MaterialTheme.typography.titleMedium)
                dayEvents.forEach { ScheduleItem(it, isDayMonthFormat, showLiveIndicator, vm) }
            }
        }
    }
}

@Composable
fun StateMessageScreen(message: String) = Text(message)
