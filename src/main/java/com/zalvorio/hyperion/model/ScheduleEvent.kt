/*
 * Holds one timetable entry: title, location, local start and end.
 */
package com.zalvorio.hyperion.model

import java.time.LocalDateTime

data class ScheduleEvent(
    val title: String,
    val location: String,
    val startTime: LocalDateTime,
    val endTime: LocalDateTime
)
