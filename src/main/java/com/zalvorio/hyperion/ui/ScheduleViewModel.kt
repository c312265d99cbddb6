/*
 * Loads the grouped schedule from the bundled schedule.json asset off the main thread and
 * publishes it as Compose state, with a loading flag the screens watch. The init block starts a
 * load as soon as the view model is created, and refresh can repeat it.
 */
package com.zalvorio.hyperion.ui

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalvorio.hyperion.model.ScheduleEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAccessor

class ScheduleViewModel(application: Application) : AndroidViewModel(application) {
    val schedule = mutableStateOf<Map<String, List<ScheduleEvent>>>(emptyMap())
    val isLoading = mutableStateOf(false)

    init {
        refresh()
    }

    fun refresh() {
        isLoading.value = true
        viewModelScope.launch {
            // Reading and parsing run on Dispatchers.IO; the map is assigned back on
            // viewModelScope's main dispatcher in one step.
            schedule.value = withContext(Dispatchers.IO) { load() }
            isLoading.value = false
        }
    }

    /**
     * Start is inclusive and end exclusive: at exactly endTime the event is no longer live.
     */
    fun isLive(event: ScheduleEvent) = LocalDateTime.now().let { !it.isBefore(event.startTime) && it.isBefore(event.endTime) }

    fun formatDate(date: TemporalAccessor, isDayMonthFormat: Boolean): String =
        DateTimeFormatter.ofPattern(if (isDayMonthFormat) "dd/MM" else "MM/dd").format(date)

    private fun load(): Map<String, List<ScheduleEvent>> {
        val json = getApplication<Application>().assets.open("schedule.json").use { JSONObject(it.reader().readText()) }
        // Each top-level key becomes a group mapped to its array, events kept in file order; start
        // and end must be ISO local date-times.
        return json.keys().asSequence().associateWith { group ->
            val events = json.getJSONArray(group)
            List(events.length()) { i ->
                val event = events.getJSONObject(i)
                ScheduleEvent(
                    event.getString("title"), event.getString("location"),
                    LocalDateTime.parse(event.getString("start")), LocalDateTime.parse(event.getString("end"))
                )
            }
        }
    }
}
