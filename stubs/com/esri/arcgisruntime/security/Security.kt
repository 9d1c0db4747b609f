// Stand-in for the ArcGIS Runtime SDK (not served by any registry): only the members this project calls.
package com.esri.arcgisruntime.security

import com.esri.arcgisruntime.internal.security.Token
import com.esri.arcgisruntime.io.RemoteResource

/** What the runtime hands the challenge handler when a secured resource asks for credentials. */
class AuthenticationChallenge(val remoteResource: RemoteResource?)

fun interface AuthenticationChallengeHandler {
    fun handleChallenge(challenge: AuthenticationChallenge): AuthenticationChallengeResponse
}

/**
 * Keeps the one handler; the host's part of the runtime (here, a test) calls it with a challenge.
 */
object AuthenticationManager {
    var authenticationChallengeHandler: AuthenticationChallengeHandler? = null
        private set

    fun setAuthenticationChallengeHandler(handler: AuthenticationChallengeHandler) {
        authenticationChallengeHandler = handler
    }
}

class AuthenticationChallengeResponse private constructor(
    val action: Action,
    val credential: UserCredential?,
    val exception: Exception?,
) {
    /**
     * Only two actions exist in this stub, while the runtime's enum also has others, such as
     * CANCEL.
     */
    enum class Action { CONTINUE_WITH_CREDENTIAL, CONTINUE_AFTER_FAILURE }

    constructor(action: Action, credential: UserCredential) : this(action, credential, null)

    constructor(exception: Exception) : this(Action.CONTINUE_AFTER_FAILURE, null, exception)
}

class UserCredential private constructor(val referer: String) {
    var token: Token? = null
    var username: String? = null
    var password: String? = null

    companion object {
        /**
         * The stub's Token always has expiry Long.MAX_VALUE and is always marked SSL, whatever the
         * token string holds.
         */
        fun createFromToken(token: String, referer: String): UserCredential =
            UserCredential(referer).apply { this.token = Token(token, Long.MAX_VALUE, true) }
    }
}
