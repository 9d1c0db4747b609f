// Stand-in for the ArcGIS Runtime SDK (not served by any registry): only the members this project calls.
package com.esri.arcgisruntime.geometry

class SpatialReference private constructor(val wkid: Int) {
    companion object {
        fun create(wkid: Int) = SpatialReference(wkid)
    }
}
