/*
 * Connects native location reporting to Kotlin callbacks. startUpdatingLocation stores a location
 * callback and a heading callback, then starts the native updater with this instance and an
 * accuracy code. Location events, heading values and status codes come back through
 * onLocationChanged, onMagneticHeading and onStatusChanged. Those methods log what they receive,
 * and the first two also forward it to the stored callbacks. stopUpdatingLocation halts the native
 * updater and by default clears both callbacks, after which events are only logged.
 */
package com.welvavex.unity.location

import com.welvavex.kmp.util.LogLevel
import com.welvavex.kmp.util.debug
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.isLoggable
import com.welvavex.unity.location.factory.toLocationEvent
import kotlin.jvm.JvmStatic

@Suppress("KotlinJniMissingFunction")
class FxLocationManager {

    companion object {
        @JvmStatic
        external fun isKeyboardPresent(minNumKeyboards: Int): Boolean

        @JvmStatic
        external fun hideTipMainWindow()

        @JvmStatic
        external fun scanBluetoothDevices(locationManager: FxLocationManager)
    }

    private external fun startUpdatingLocation(
        locationManager: FxLocationManager,
        desiredAccuracyIntCode: Int,
    )
    private external fun stopUpdatingLocation()
    private external fun setDesiredAccuracy(desiredAccuracyIntCode: Int)

    /**
     * Set by startUpdatingLocation and cleared by stopUpdatingLocation when removeCallbacks is
     * true; while null, events are logged but not forwarded.
     */
    private var onLocationChangedCallback: ((com.welvavex.kmp.location.compose.LocationEvent) -> Unit)? = null
    private var onHeadingChangedCallback: ((Double) -> Unit)? = null
    /**
     * Only ever switched to true, so the first heading update is logged at info level and every
     * later one at debug.
     */
    private var magneticHeadingAvailable: Boolean = false

    fun startUpdatingLocation(
        desiredAccuracy: LocationDesiredAccuracy,
        locationCallback: (com.welvavex.kmp.location.compose.LocationEvent) -> Unit,
        headingCallback: (Double) -> Unit,
    ) {
        // The callbacks are stored before the native start, so any event delivered as soon as
        // updates begin finds them in place.
        onLocationChangedCallback = locationCallback
        onHeadingChangedCallback = headingCallback
        startUpdatingLocation(
            locationManager = this,
            desiredAccuracyIntCode = desiredAccuracy.intCode,
        )
    }

    /**
     * With removeCallbacks false the callbacks stay set, so events that arrive after the stop are
     * still forwarded.
     */
    fun stopUpdatingLocation(removeCallbacks: Boolean = true) {
        if (removeCallbacks) {
            onLocationChangedCallback = null
            onHeadingChangedCallback = null
        }

        stopUpdatingLocation()
    }

    private fun onLocationChanged(event: LocationEvent?) {
        // A null event is dropped without logging or invoking the callback.
        event ?: return
        onLocationChangedDebug(event)
        // Converts the native event into the compose-layer LocationEvent type that the callback
        // expects.
        val locationData = event.toLocationEvent()
        onLocationChangedCallback?.invoke(locationData)
    }

    fun onMagneticHeading(magneticHeading: Double) {
        if (!magneticHeadingAvailable) {
            magneticHeadingAvailable = true
            info("Magnetic heading update: ${magneticHeading}")
        } else {
            debug("Magnetic heading update: ${magneticHeading}")
        }
        onHeadingChangedCallback?.invoke(magneticHeading)
    }

    /**
     * Status is only logged, never forwarded to a callback; for example status 7 falls to else,
     * becomes REPORT_ERROR and is logged as "Report error."
     */
    fun onStatusChanged(status: Int) {
        // Unknown status codes are reported as errors
        val locationReportStatus = when (status) {
            0 -> LocationReportStatus.REPORT_NOT_SUPPORTED
            1 -> LocationReportStatus.REPORT_ERROR
            2 -> LocationReportStatus.REPORT_ACCESS_DENIED
            3 -> LocationReportStatus.REPORT_INITIALIZING
            4 -> LocationReportStatus.REPORT_RUNNING
            else -> LocationReportStatus.REPORT_ERROR
        }
        printLocationReportStatus(locationReportStatus)
    }

    private fun onLocationChangedDebug(event: LocationEvent) {
        // Returns early when debug logging is off, so none of the string building below runs.
        if (!isLoggable(LogLevel.DEBUG)) {
            return
        }
        // Each data4 byte becomes two uppercase hex digits, concatenated; bytes 0x01 and 0xAB give
        // 01AB.
        val reportDeviceType =
            event.reportType.data4.
                fold(StringBuilder()) { builder, byte -> builder.append("%02X".format(byte)) }
        val sensorDeviceType =
            event.sensorID.data4.
                fold(StringBuilder()) { builder, byte -> builder.append("%02X".format(byte)) }
        val time =
            event.timestamp.run {
                String.format(
                    "YY:%d, MM:%d, DD:%d, HH:%d, MM:%d, SS:%d, MS:%d",
                    year,
                    month,
                    day,
                    hour,
                    minute,
                    second,
                    milliseconds,
                )
            }

        // These fields are written in lowercase hex without padding, so 10 gives a, unlike the
        // zero-padded data4 bytes.
        val reportData1 = event.reportType.data1.toString(16)
        val reportData2 = event.reportType.data2.toString(16)
        val reportData3 = event.reportType.data3.toString(16)
        val sensorData1 = event.sensorID.data1.toString(16)
        val sensorData2 = event.sensorID.data2.toString(16)
        val sensorData3 = event.sensorID.data3.toString(16)

        val logString = "Location update:\n" +
            "ReportType: $reportData1-$reportData2-$reportData3-$reportDeviceType\n" +
            "Timestamp: $time\n" +
            "SensorID: $sensorData1-$sensorData2-$sensorData3-$sensorDeviceType\n" +
            "Latitude: ${event.latitude}\n" +
            "Longitude: ${event.longitude}\n" +
            "Altitude: ${event.altitude}\n" +
            "Error Radius: ${event.errorRadius}\n" +
            "Altitude Radius: ${event.altitudeError}\n"

        debug(logString)
    }

    private fun printLocationReportStatus(status: LocationReportStatus) {
        // The when covers every enum value with no else, so adding a status value requires a new
        // message here.
        val statusMessage: String = when (status) {
            LocationReportStatus.REPORT_NOT_SUPPORTED -> "No bluetoothDevices detected."
            LocationReportStatus.REPORT_ERROR -> "Report error."
            LocationReportStatus.REPORT_ACCESS_DENIED -> "Access denied to reports."
            LocationReportStatus.REPORT_INITIALIZING -> "Report is initializing."
            LocationReportStatus.REPORT_RUNNING -> "Running."
        }
        info("Location report onStatusChanged = $statusMessage")
    }

    fun setDesiredAccuracy(desiredAccuracy: LocationDesiredAccuracy) {
        setDesiredAccuracy(desiredAccuracy.intCode)
    }
}
