/*
 * Finds or installs the ArcGIS runtime files and routes ArcGIS authentication challenges to the
 * app's stored token. copyArcGISLibrariesToHomeDirectory checks the working directory, then
 * ~/.arcgis/<ARCGIS_VERSION>. If neither holds an install, it copies from app/resources or the
 * installed resources folder into that home location, and reports the outcome as an
 * ArcGISRuntimeInitializationResult. checkForArcGISInstall decides what counts as an install at
 * each of these steps. initArcGISAuthentication registers a handler that refreshes the token,
 * resolves the credentials service from Koin's root scope, and answers each challenge with a token
 * credential or an exception.
 */
import com.esri.arcgisruntime.internal.security.Token
import com.esri.arcgisruntime.io.RemoteResource
import com.esri.arcgisruntime.security.AuthenticationChallengeResponse
import com.esri.arcgisruntime.security.AuthenticationChallengeResponse.Action.CONTINUE_WITH_CREDENTIAL
import com.esri.arcgisruntime.security.AuthenticationManager
import com.esri.arcgisruntime.security.UserCredential
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.oauth.mapAuthConfig
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import java.io.File
import java.nio.file.FileVisitOption
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.koin.mp.KoinPlatform

/**
 * Picks the jniLibs subfolder from os.name by substring match, e.g. "Mac OS X" gives "MACOS" and
 * "Windows 11" gives "WIN64"; any other OS yields a name built from os.name itself.
 */
private fun getNativeLibrarySubdirectory(): String {
    val osName = System.getProperty("os.name")
    return when {
        osName.contains("mac", ignoreCase = true) -> "MACOS"
        osName.contains("windows", ignoreCase = true) -> "WIN64"
        osName.contains("linux", ignoreCase = true) -> "LX64"
        else -> "UNSUPPORTED_OS $osName"
    }
}

/**
 * Every check must pass, e.g. on Linux dir, dir/resources, dir/jniLibs and dir/jniLibs/LX64 must
 * all be directories.
 */
private fun checkForArcGISInstall(directory: File): Boolean {
    info("Checking for ArcGIS install: ${directory.absolutePath}")
    return with(directory) {
        isDirectory &&
            File(this, "resources").isDirectory &&
            File(this, "jniLibs").isDirectory &&
            File(File(this, "jniLibs"), getNativeLibrarySubdirectory()).isDirectory
    }
}

fun initArcGISAuthentication() {
    // The handler runs on each challenge, and runBlocking holds the calling thread until the
    // refresh returns, so the token read below sees its result.
    AuthenticationManager.setAuthenticationChallengeHandler {
        val resource: RemoteResource? = it.remoteResource
        info("ArcGIS AuthenticationChallengeHandler for resource: " + resource?.uri)
        runBlocking { refreshAccessToken() }
        info(" Checking if we have a token")

        // use koin to resolve credentials service to access the token
        val credentialsService: CredentialsServiceInterface =
            KoinPlatform.getKoin().scopeRegistry.rootScope.get()

        // The store is nullable, so a missing store takes the same failure branch as an empty
        // token.
        val tokenStorage = tokenStoreForMap(credentialsService)

        // Return a AuthenticationChallengeResponse with the user credentials for access to a secured resource, or
        // with an exception when there is no token
        if (!tokenStorage?.accessToken.isNullOrEmpty()) {
            info(" We have a token, continue with authentication.")

            // The stored expiry is multiplied by 1000, e.g. 1700000000 becomes 1700000000000.
            val mapToken = Token(
                tokenStorage?.accessToken!!,
                tokenStorage.accessTokenExpiry.toLong() * 1000L,
                true
            )
            val credential = UserCredential.createFromToken(
                tokenStorage.accessToken,
                mapAuthConfig.getMapAuthBaseUrl()
            )
            credential.token = mapToken
            credential.password = " "
            credential.username = " "
            AuthenticationChallengeResponse(CONTINUE_WITH_CREDENTIAL, credential)
        } else {
            errorLog("Failed to refresh access token.. failing with error")
            // Answering with an exception instead of a credential makes the challenge fail.
            AuthenticationChallengeResponse(UnsupportedOperationException())
        }
    }
}

/**
 * Checks run in order and the first location holding an install wins, so nothing is copied when
 * the working directory already has one.
 */
fun copyArcGISLibrariesToHomeDirectory(): ArcGISRuntimeInitializationResult {
    val arcgisVersion = System.getProperty("ARCGIS_VERSION")

    // This directory refers to the directory the resources are release runs from
    val currentDirectory = File(System.getProperty("user.dir"))
    // This is standard across macOS, Windows and Linux
    val userHomeDirectory = File(System.getProperty("user.home"))

    // If the current directory already has the required files, we are done
    if (checkForArcGISInstall(currentDirectory)) {
        info("Found ArcGIS Install: ${currentDirectory.absolutePath}")
        return ArcGISRuntimeInitializationResult.Success
    }

    // If the home directory already has the required files, we are done
    var homeDirectoryArcgisLocation: File? = null
    // Without ARCGIS_VERSION no home location is set, so a later copy cannot happen and the result
    // is FailedUserDirectoryNotWritable even when home is writable.
    if (arcgisVersion != null) {
        homeDirectoryArcgisLocation = File(userHomeDirectory, ".arcgis/$arcgisVersion")
        if (checkForArcGISInstall(homeDirectoryArcgisLocation)) {
            info("Found ArcGIS Install: ${homeDirectoryArcgisLocation.absolutePath}")
            return ArcGISRuntimeInitializationResult.Success
        }
    } else {
        info("arcgisVersion is null, can't check home directory for installation")
    }

    // If the current directory has an app folder with the resources directory
    // this indicates we can install the files
    info("Did not find existing ArcGIS Install. Checking for source to install from.")
    // Prefers app/resources under the working directory and falls back to the resources folder
    // next to the code's install directory.
    var oneMobileInstallResourcesDirectory = File(currentDirectory, "app/resources")
    if (!checkForArcGISInstall(oneMobileInstallResourcesDirectory)) {
        val installDirectory = getInstallDirectory()
        oneMobileInstallResourcesDirectory = File(installDirectory, "resources")
    }

    if (checkForArcGISInstall(oneMobileInstallResourcesDirectory)) {
        info("Found installer directory, checking if we can install")

        // We need to find a place to install the files to
        var target: File? = null
        // Installing requires both a writable home directory and a known version path.
        if (Files.isWritable(userHomeDirectory.toPath()) && homeDirectoryArcgisLocation != null) {
            info("User home directory is writable, installing here: $homeDirectoryArcgisLocation")

            // Make sure the .arcgis directory exists
            val parentDirectory = homeDirectoryArcgisLocation.parentFile
            // Only the .arcgis parent is created here before the copy starts.
            if (!parentDirectory.exists()) {
                Files.createDirectories(parentDirectory.toPath())
            }
            target = homeDirectoryArcgisLocation
        }

        if (target != null) {
            info("Found target, attempting to copy.")

            // Empty options mean symbolic links are not followed, and a MAX_VALUE depth walks
            // every level of the source tree.
            val opts = emptySet<FileVisitOption>()
            val tc = TreeCopier(oneMobileInstallResourcesDirectory.toPath(), target.toPath(), false)
            Files.walkFileTree(oneMobileInstallResourcesDirectory.toPath(), opts, Integer.MAX_VALUE, tc)

            info("Copying ArcGIS files complete.")
            return ArcGISRuntimeInitializationResult.Success
        } else {
            info("No target, not attempting to copy")
            // A source exists but there is nowhere to put it.
            return ArcGISRuntimeInitializationResult.FailedUserDirectoryNotWritable
        }
    } else {
        info("Did not find source to install from, not attempting to copy")
        // Neither candidate source holds a complete install.
        return ArcGISRuntimeInitializationResult.FailedPackagedLibrariesNotFound
    }
}
