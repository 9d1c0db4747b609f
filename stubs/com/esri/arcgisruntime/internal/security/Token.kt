// Stand-in for the ArcGIS Runtime SDK (not served by any registry): only the members this project calls.
package com.esri.arcgisruntime.internal.security

/** An access token with its expiry in epoch milliseconds. */
class Token(val accessToken: String, val expiry: Long, val isSsl: Boolean)
