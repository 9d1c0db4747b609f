/*
 * Mirrors the native location report as mutable classes with plain Java fields. The native library
 * fills these before it hands a report to onLocationChanged. A report holds two GUIDs and a UTC
 * timestamp beside its position values. Two enums give the report status and the requested
 * accuracy.
 */
package com.welvavex.unity.location

/** A Windows GUID as the native library fills it. */
class LocationGuid(
    @JvmField var data1: Long = 0,
    @JvmField var data2: Int = 0,
    @JvmField var data3: Int = 0,
    @JvmField var data4: ByteArray = ByteArray(8),
)

/** A Windows SYSTEMTIME (UTC) as the native library fills it. */
class LocationTimestamp(
    @JvmField var year: Int = 0,
    @JvmField var month: Int = 0,
    @JvmField var day: Int = 0,
    @JvmField var hour: Int = 0,
    @JvmField var minute: Int = 0,
    @JvmField var second: Int = 0,
    @JvmField var milliseconds: Int = 0,
)

/** A location report as FxLocationManager.dll fills it before calling onLocationChanged. */
class LocationEvent(
    @JvmField var reportType: LocationGuid = LocationGuid(),
    @JvmField var sensorID: LocationGuid = LocationGuid(),
    @JvmField var timestamp: LocationTimestamp = LocationTimestamp(),
    @JvmField var latitude: Double = 0.0,
    @JvmField var longitude: Double = 0.0,
    @JvmField var altitude: Double = 0.0,
    @JvmField var errorRadius: Double = 0.0,
    @JvmField var altitudeError: Double = 0.0,
)

/** The Windows LOCATION_REPORT_STATUS values, in their native order. */
enum class LocationReportStatus {
    /**
     * These entries are listed in the native order, so reordering them would break the match with
     * the native values.
     */
    REPORT_NOT_SUPPORTED, REPORT_ERROR, REPORT_ACCESS_DENIED, REPORT_INITIALIZING, REPORT_RUNNING
}

/** The Windows LOCATION_DESIRED_ACCURACY value handed to the native side. */
enum class LocationDesiredAccuracy(val intCode: Int) {
    /**
     * intCode carries the native number explicitly instead of relying on the ordinal.
     */
    LOCATION_DESIRED_ACCURACY_HIGH(1)
}
