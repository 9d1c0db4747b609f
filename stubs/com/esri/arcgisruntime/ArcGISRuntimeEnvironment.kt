// Stand-in for the ArcGIS Runtime SDK (not served by any registry): only the members this project calls.
package com.esri.arcgisruntime

object ArcGISRuntimeEnvironment {
    /** The real runtime loads its native libraries here; the stand-in has none to load. */
    fun initialize() {}
}
