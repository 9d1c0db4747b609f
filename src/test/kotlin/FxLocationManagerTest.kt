/*
 * Checks that native location reports and headings reach the callbacks passed to
 * startUpdatingLocation, converted to the common type, and stop reaching them after
 * stopUpdatingLocation. No native library is loaded, so every native call throws
 * UnsatisfiedLinkError. The test therefore relies on the callbacks being stored before start's
 * native call and dropped before stop's. It then calls the native callback methods directly.
 */
import com.welvavex.unity.location.FxLocationManager
import com.welvavex.unity.location.LocationDesiredAccuracy
import com.welvavex.unity.location.LocationEvent
import com.welvavex.unity.location.LocationGuid
import com.welvavex.unity.location.LocationTimestamp
import java.time.Instant
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class FxLocationManagerTest {
    @Test
    fun `native updates reach the callbacks converted, until updates stop`() {
        System.setProperty("welvavex.logLevel", "DEBUG")
        try {
            val manager = FxLocationManager()
            val locations = mutableListOf<com.welvavex.kmp.location.compose.LocationEvent>()
            val headings = mutableListOf<Double>()
            // No native library here: the native start fails after the callbacks are stored.
            assertThrows<UnsatisfiedLinkError> {
                manager.startUpdatingLocation(LocationDesiredAccuracy.LOCATION_DESIRED_ACCURACY_HIGH, { locations += it }, { headings += it })
            }
            // onLocationChanged is not public, so the test finds and invokes it by reflection,
            // standing in for the native caller.
            val onLocationChanged = FxLocationManager::class.java
                .getDeclaredMethod("onLocationChanged", LocationEvent::class.java).apply { isAccessible = true }
            // The GUID values only fill the report; the conversion drops them.
            val native = LocationEvent(
                reportType = LocationGuid(0x9f0d7a41, 0x4c2, 0x11d0, byteArrayOf(10, 0, 0, 0, 0, 0, 0, 1)),
                timestamp = LocationTimestamp(2024, 5, 6, 7, 8, 9, 250),
                latitude = 52.37,
                longitude = 4.89,
                altitude = 12.0,
                errorRadius = 3.5,
                altitudeError = 7.5,
            )

            onLocationChanged.invoke(manager, native)
            manager.onMagneticHeading(181.5)
            // Built from the same calendar fields read as a UTC instant, with the 250 ms kept as
            // the millisecond part.
            val expected = com.welvavex.kmp.location.compose.LocationEvent(
                52.37, 4.89, 12.0, 3.5, 7.5, Instant.parse("2024-05-06T07:08:09.250Z").toEpochMilli(),
            )
            assertEquals(listOf(expected), locations)
            assertEquals(listOf(181.5), headings)

            // Stop also fails natively, but the callbacks must already be dropped, so the repeated
            // report and the new heading add nothing.
            assertThrows<UnsatisfiedLinkError> { manager.stopUpdatingLocation() }
            onLocationChanged.invoke(manager, native)
            manager.onMagneticHeading(90.0)
            assertEquals(1, locations.size)
            assertEquals(1, headings.size)
        } finally {
            System.clearProperty("welvavex.logLevel")
        }
    }
}
