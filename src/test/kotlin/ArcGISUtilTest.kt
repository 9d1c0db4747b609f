/*
 * Tests two startup pieces: finding or copying the ArcGIS runtime install, and answering the map's
 * authentication challenges. Both read global system properties, so the class snapshots the ones
 * it changes and restores them after every test. The auth test also starts a sign-in server and
 * points the base-URL property at it.
 */
import com.esri.arcgisruntime.layers.ArcGISTiledLayer
import com.esri.arcgisruntime.security.AuthenticationChallenge
import com.esri.arcgisruntime.security.AuthenticationChallengeResponse.Action.CONTINUE_WITH_CREDENTIAL
import com.esri.arcgisruntime.security.AuthenticationManager
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.core.credentials.TokenStore
import java.io.File
import java.nio.file.Path
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.koin.mp.KoinPlatform
import signin.SignInServer
import signin.TOKEN_LIFETIME_SECONDS

class ArcGISUtilTest {
    @TempDir
    lateinit var tmp: Path

    /**
     * Captured when the instance is created, before a test changes anything; JUnit creates a new
     * instance for every test.
     */
    private val saved = listOf("user.dir", "user.home", "ARCGIS_VERSION", "welvavex.mapAuthBaseUrl").associateWith { System.getProperty(it) }

    /**
     * A property that was unset before the test is cleared again rather than set, because
     * System.setProperty rejects a null value.
     */
    @AfterEach
    fun restore() = saved.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }

    /** Lays out an ArcGIS install (resources/, jniLibs/LX64/ with one library) under [dir]. */
    private fun install(dir: File) = dir.apply {
        // The library holds a marker text that is later read back to prove the copy came from this
        // layout.
        File(this, "resources").mkdirs()
        File(this, "jniLibs/LX64").mkdirs()
        File(this, "jniLibs/LX64/libruntimecore.so").writeText("native")
    }

    /**
     * The search reads the working folder, the home folder and the version, so all three are set
     * or cleared here. Every call shares one temporary home folder.
     */
    private fun searchFrom(workingDirectory: File, arcgisVersion: String?): ArcGISRuntimeInitializationResult {
        System.setProperty("user.dir", workingDirectory.apply { mkdirs() }.path)
        System.setProperty("user.home", File(tmp.toFile(), "home").apply { mkdirs() }.path)
        if (arcgisVersion == null) System.clearProperty("ARCGIS_VERSION") else System.setProperty("ARCGIS_VERSION", arcgisVersion)
        return copyArcGISLibrariesToHomeDirectory()
    }

    @Test
    fun `install is found, copied home from app resources, or reported missing`() {
        val work = tmp.toFile()
        // With an install laid out in the working folder itself, the search succeeds.
        assertEquals(ArcGISRuntimeInitializationResult.Success, searchFrom(install(File(work, "installed")), "100.15"))

        val packaged = File(work, "packaged")
        install(File(packaged, "app/resources"))
        // A packaged install under app/resources fails without a version and succeeds with one,
        // which copies it into home/.arcgis/<version>.
        assertEquals(ArcGISRuntimeInitializationResult.FailedUserDirectoryNotWritable, searchFrom(packaged, null))
        assertEquals(ArcGISRuntimeInitializationResult.Success, searchFrom(packaged, "100.15"))
        assertEquals("native", File(work, "home/.arcgis/100.15/jniLibs/LX64/libruntimecore.so").readText())
        assertTrue(File(work, "home/.arcgis/100.15/resources").isDirectory)

        // A folder with no install anywhere reports that the packaged libraries were not found.
        assertEquals(ArcGISRuntimeInitializationResult.FailedPackagedLibrariesNotFound, searchFrom(File(work, "empty"), "100.16"))
    }

    @Test
    fun `a map challenge is answered with the token the sign-in server issued, or refused without one`() {
        val server = SignInServer(0).start()
        System.setProperty("welvavex.mapAuthBaseUrl", server.baseUrl)
        try {
            // Koin and the challenge handler must both be set up before the handler is read.
            initKoin()
            initArcGISAuthentication()
            val credentialsService: CredentialsServiceInterface = KoinPlatform.getKoin().get()
            val handler = AuthenticationManager.authenticationChallengeHandler!!
            val challenge = AuthenticationChallenge(ArcGISTiledLayer("https://example.test/MapServer"))

            // With only a refresh token stored, answering the challenge must go through a refresh
            // on the sign-in server.
            credentialsService.tokenStores[MAP_TOKEN_STORE] = TokenStore(refreshToken = "refresh-token")
            val before = System.currentTimeMillis()
            val response = handler.handleChallenge(challenge)
            assertEquals(CONTINUE_WITH_CREDENTIAL, response.action)
            val token = response.credential!!.token!!
            assertEquals(server.issuedTokens.single(), token.accessToken)
            // The credential's expiry is in milliseconds while the store keeps seconds, hence the
            // factor of 1000.
            assertEquals(tokenStoreForMap(credentialsService)!!.accessTokenExpiry * 1000, token.expiry)
            // Bounds the expiry to the token lifetime measured around the call. The 5 seconds of
            // slack cover the store rounding the current time down to whole seconds.
            assertTrue(token.expiry in before + (TOKEN_LIFETIME_SECONDS - 5) * 1000..System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000)

            credentialsService.tokenStores.clear()
            // With no store at all, the handler refuses: the response has no credential and
            // carries an exception.
            val refused = handler.handleChallenge(challenge)
            assertNull(refused.credential)
            assertNotNull(refused.exception)
        } finally {
            server.stop()
        }
    }
}
