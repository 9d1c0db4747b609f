/*
 * Keeps the map's OAuth tokens under one fixed name in the credentials service and renews the
 * access token. refreshAccessToken looks the service up in Koin, so Koin must be started first. It
 * then reads the stored refresh token, posts it to the sign-in server, and replaces the store
 * entry with a copy that carries the new access token and expiry.
 */
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.core.credentials.TokenStore
import com.welvavex.kmp.oauth.mapAuthConfig
import com.welvavex.kmp.util.warn
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.koin.mp.KoinPlatform

/** The name under which the map's sign-in tokens are kept. */
const val MAP_TOKEN_STORE = "map"

/**
 * Null when nothing has been stored under the map's name.
 */
fun tokenStoreForMap(credentialsService: CredentialsServiceInterface): TokenStore? =
    credentialsService.tokenStores[MAP_TOKEN_STORE]

/**
 * Exchanges the map's refresh token at the sign-in server's token endpoint (OAuth refresh_token
 * grant) and stores the new access token and its expiry. Without a refresh token, or when the
 * server refuses, the store is left as it was.
 */
suspend fun refreshAccessToken() {
    val credentialsService: CredentialsServiceInterface = KoinPlatform.getKoin().get()
    val tokenStore = tokenStoreForMap(credentialsService) ?: return
    val refreshToken = tokenStore.refreshToken ?: return
    try {
        // The base URL is read from mapAuthConfig on every call. The refresh token is URL-encoded
        // because the body is form-encoded.
        val request = HttpRequest.newBuilder(URI("${mapAuthConfig.getMapAuthBaseUrl()}/oauth/token"))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString("grant_type=refresh_token&refresh_token=" + URLEncoder.encode(refreshToken, Charsets.UTF_8)))
            .build()
        // send blocks, so it runs on the IO dispatcher rather than on the caller's thread.
        val response = withContext(Dispatchers.IO) {
            HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString())
        }
        if (response.statusCode() != 200) {
            warn("Token refresh refused with HTTP ${response.statusCode()}: ${response.body()}")
            return
        }
        // If access_token or expires_in is missing, getValue throws; the catch below logs it and
        // leaves the store unchanged.
        val json = Json.parseToJsonElement(response.body()).jsonObject
        // copy keeps the existing refresh token. For example, if the current time is 1000 s and
        // expires_in is 3600, the stored expiry is 4600 epoch seconds.
        credentialsService.tokenStores[MAP_TOKEN_STORE] = tokenStore.copy(
            accessToken = json.getValue("access_token").jsonPrimitive.content,
            accessTokenExpiry = System.currentTimeMillis() / 1000 + json.getValue("expires_in").jsonPrimitive.long,
        )
    } catch (e: Exception) {
        warn("Token refresh failed", e)
    }
}
