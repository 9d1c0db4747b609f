/*
 * Defines the common position fix and a default delegate that ignores start and stop. The delegate
 * is kept in a holder, where platform code may replace it.
 */
package com.welvavex.kmp.location.compose

/**
 * A position fix: degrees, metres, and the time as epoch milliseconds (UTC).
 */
data class LocationEvent(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val errorRadius: Double,
    val altitudeError: Double,
    val timestamp: Long,
)

/** Location updates where the platform has none to give: it delivers nothing. */
open class NoLocationDelegate {
    /**
     * Neither callback is ever called by this default.
     */
    open fun startUpdatingLocation(locationCallback: (LocationEvent) -> Unit, headingCallback: (Double) -> Unit) {}

    open fun stopUpdatingLocation() {}
}

object LocationDelegateHolder {
    var delegate: NoLocationDelegate = NoLocationDelegate()
}
