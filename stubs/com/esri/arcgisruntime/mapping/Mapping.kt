// Stand-in for the ArcGIS Runtime SDK (not served by any registry): only the members this project calls.
package com.esri.arcgisruntime.mapping

import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.layers.ArcGISTiledLayer

class Basemap(val baseLayer: ArcGISTiledLayer)

class ArcGISMap(val spatialReference: SpatialReference) {
    var basemap: Basemap? = null
}
