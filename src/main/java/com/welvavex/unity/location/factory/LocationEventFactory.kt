/*
 * Converts a native report to the common LocationEvent. It copies the position fields, turns the
 * UTC timestamp into epoch milliseconds, and drops both GUIDs.
 */
package com.welvavex.unity.location.factory

import com.welvavex.unity.location.LocationEvent
import java.time.LocalDateTime
import java.time.ZoneOffset

fun LocationEvent.toLocationEvent(): com.welvavex.kmp.location.compose.LocationEvent =
    com.welvavex.kmp.location.compose.LocationEvent(
        latitude = latitude,
        longitude = longitude,
        altitude = altitude,
        errorRadius = errorRadius,
        altitudeError = altitudeError,
        timestamp = with(timestamp) {
            // Milliseconds are converted to nanoseconds, so 250 ms becomes 250,000,000 ns. A field
            // outside its valid range throws DateTimeException.
            LocalDateTime.of(year, month, day, hour, minute, second, milliseconds * 1_000_000)
                .toInstant(ZoneOffset.UTC).toEpochMilli()
        },
    )
