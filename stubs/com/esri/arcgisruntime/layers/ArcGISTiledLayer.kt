// Stand-in for the ArcGIS Runtime SDK (not served by any registry): only the members this project calls.
package com.esri.arcgisruntime.layers

import com.esri.arcgisruntime.io.RemoteResource

/** A tiled map service layer; the stand-in keeps its URL and fetches no tiles. */
class ArcGISTiledLayer(override val uri: String) : RemoteResource
