/*
 * Renders the schedule screen's body as a composable function object that receives padding. The
 * body sits in a pull-to-refresh container and shows one of four things: a loading spinner, an
 * empty-state message, a multi-column calendar or a sorted list of events for the active group.
 * The caller owns the shared MutableState fields, and this code both reads and writes them. A pull
 * sets isRefreshing and calls vm.refresh(). When showSettings is true, a settings bottom sheet is
 * shown, and the settings values and callbacks are forwarded to it unchanged.
 */
package com.zalvorio.hyperion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalvorio.hyperion.model.ScheduleEvent
import com.zalvorio.hyperion.ui.ScheduleViewModel

/**
 * Implements the composable (PaddingValues) -> Unit type, so an instance can be passed wherever
 * such content is expected. Plain Boolean fields are fixed at construction, so new values reach
 * the UI only when a new instance is built.
 */
internal class ScheduleContent(
    private val isRefreshing: MutableState<Boolean>,
    private val vm: ScheduleViewModel,
    private val activeGroup: String,
    private val isDayMonthFormat: Boolean,
    private val showLiveIndicator: Boolean,
    private val schedule: State<Map<String, List<ScheduleEvent>>>,
    private val isCalendarView: MutableState<Boolean>,
    private val showSettings: MutableState<Boolean>,
    private val isDarkMode: Boolean,
    private val onDarkModeChange: (Boolean) -> Unit,
    private val useDynamicColors: Boolean,
    private val onDynamicColorsChange: (Boolean) -> Unit,
    private val onDateFormatChange: (Boolean) -> Unit,
    private val isHostMode: Boolean,
    private val onHostModeChange: (Boolean) -> Unit,
    private val onLiveIndicatorChange: (Boolean) -> Unit,
    private val sheetState: SheetState
) : @Composable (PaddingValues) -> Unit {

    /**
     * Renders the content area of the schedule screen, including the calendar view and the list view.
     *
     * This method sets up a pull-to-refresh container, handles loading states, and conditionally
     * displays the modal settings content.
     *
     * @param padding Padding values applied to the content.
     */
    @Composable
    override fun invoke(padding: PaddingValues) {
        // This class only ever sets isRefreshing to true. The pull indicator stays visible until
        // other code holding the same MutableState sets it back to false.
        PullToRefreshBox(
            isRefreshing = isRefreshing.value,
            onRefresh = {
                isRefreshing.value = true
                vm.refresh()
            },
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .navigationBarsPadding()
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // The centered spinner appears only for loads that were not started by a pull.
                // During a pull refresh, the existing content stays on screen under the pull
                // indicator instead of being replaced.
                if (vm.isLoading.value && !isRefreshing.value) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                } else {
                    // Fall back to the lowercase group key
                    val weekSchedule = schedule.value[activeGroup] ?:
                    schedule.value[activeGroup.lowercase()] ?:
                    emptyList()

                    // For example, if activeGroup is "A1" and the map only has "a1", the lowercase
                    // key's list is used. If neither key exists, the list is empty and this branch
                    // shows the message.
                    if (weekSchedule.isEmpty()) {
                        // The vertical scroll gives the empty state scrollable content, so the
                        // pull-to-refresh gesture can still be performed when there is no list.
                        Box(
                            modifier = Modifier.fillMaxSize()
                                .verticalScroll(rememberScrollState()),
                            contentAlignment = Alignment.Center
                        ) {
                            StateMessageScreen("No schedules for this subgroup")
                        }
                    } else {
                        // isCalendarView is read on every composition, so toggling it elsewhere
                        // switches the view without changing the data.
                        if (isCalendarView.value) {
                            MultiColumnContent(
                                vm,
                                weekSchedule,
                                isDayMonthFormat,
                                showLiveIndicator
                            )
                        } else {
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(16.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // The list is re-sorted by startTime on each recomposition.
                                // sortedBy is stable, so events with equal start times keep their
                                // map order. No item keys are given, so items are tracked by
                                // position.
                                items(weekSchedule.sortedBy { it.startTime }) { event ->
                                    ScheduleItem(
                                        event,
                                        isDayMonthFormat,
                                        showLiveIndicator, vm
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        if (showSettings.value) {
            // Dismissing the sheet sets showSettings to false, which removes the sheet on the next
            // composition.
            ModalBottomSheet(
                onDismissRequest = { showSettings.value = false },
                sheetState = sheetState
            ) {
                // The values passed here are those captured when this instance was built. A change
                // made through a callback shows up only after the caller supplies a new instance.
                SettingsContent(
                    isDarkMode = isDarkMode,
                    onDarkModeChange = onDarkModeChange,
                    useDynamicColors = useDynamicColors,
                    onDynamicColorsChange = onDynamicColorsChange,
                    isDayMonthFormat = isDayMonthFormat,
                    onDateFormatChange = onDateFormatChange,
                    isHostMode = isHostMode,
                    onHostModeChange = onHostModeChange,
                    showLiveIndicator = showLiveIndicator,
                    onLiveIndicatorChange = onLiveIndicatorChange
                )
            }
        }
    }
}
