// Stand-in for the ArcGIS Runtime SDK (not served by any registry): only the members this project calls.
package com.esri.arcgisruntime.io

/** Anything the runtime fetches from a server. */
interface RemoteResource {
    val uri: String
}
