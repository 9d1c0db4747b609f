// Stand-in for the sign-in server behind refreshAccessToken(): a small OAuth token endpoint on
// loopback that takes the refresh_token grant and issues a new access token on every request.
// Start it with: mvn -q compile exec:exec@run -Dexec.mainClass=signin.SignInServerKt (port: system property signin.port, 8085)
package signin

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

const val TOKEN_PATH = "/oauth/token"
const val TOKEN_LIFETIME_SECONDS = 3600L

class SignInServer(port: Int) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The access tokens issued so far, newest last. */
    val issuedTokens: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    val baseUrl get() = "http://localhost:${server.address.port}"

    init {
        server.createContext(TOKEN_PATH) { exchange ->
            val form = exchange.requestBody.readBytes().decodeToString().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), Charsets.UTF_8) }
            // Any non-blank refresh_token is accepted here, while an OAuth token endpoint answers
            // invalid_grant to a refresh token it never issued or has revoked.
            val (status, body) = if (exchange.requestMethod != "POST" ||
                form["grant_type"] != "refresh_token" || form["refresh_token"].isNullOrBlank()
            ) {
                400 to buildJsonObject { put("error", "invalid_grant") }
            } else {
                val accessToken = UUID.randomUUID().toString()
                issuedTokens.add(accessToken)
                200 to buildJsonObject {
                    put("access_token", accessToken)
                    put("token_type", "Bearer")
                    put("expires_in", TOKEN_LIFETIME_SECONDS)
                }
            }
            val bytes = body.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}

fun main() {
    val server = SignInServer(System.getProperty("signin.port", "8085").toInt()).start()
    println("Sign-in stand-in listening at ${server.baseUrl}$TOKEN_PATH")
}
