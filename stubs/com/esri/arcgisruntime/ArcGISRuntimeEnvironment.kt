// Stand-in for the ArcGIS Runtime SDK (not served by any registry): only the members this project calls.
package com.esri.arcgisruntime

/**
 * The real runtime loads its native libraries here; the stand-in has none to load and only records
 * that initialization happened.
 */
object ArcGISRuntimeEnvironment {
    var isInitialized = false
        private set

    fun initialize() {
        isInitialized = true
    }
}
