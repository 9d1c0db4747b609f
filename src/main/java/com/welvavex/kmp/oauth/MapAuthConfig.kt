/*
 * Reads the sign-in server's base URL on every call and falls back to a local default when the
 * property is unset.
 */
package com.welvavex.kmp.oauth

/** Where the map's sign-in server is: the system property `welvavex.mapAuthBaseUrl`. */
object mapAuthConfig {
    fun getMapAuthBaseUrl(): String = System.getProperty("welvavex.mapAuthBaseUrl", "http://localhost:8085")
}
