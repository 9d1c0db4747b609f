/*
 * Models one service's tokens and a mutable map that holds them by service name. The desktop map
 * is concurrent, so a refresh on a background thread can write to it while other code reads it.
 */
package com.welvavex.kmp.core.credentials

import java.util.concurrent.ConcurrentHashMap

/** A signed-in service's tokens; accessTokenExpiry is in epoch seconds. */
data class TokenStore(
    val accessToken: String? = null,
    val accessTokenExpiry: Long = 0,
    val refreshToken: String? = null,
)

/** Holds the token stores of the services the user is signed in to, by service name. */
interface CredentialsServiceInterface {
    val tokenStores: MutableMap<String, TokenStore>
}

class DesktopCredentialsService : CredentialsServiceInterface {
    override val tokenStores: MutableMap<String, TokenStore> = ConcurrentHashMap()
}
