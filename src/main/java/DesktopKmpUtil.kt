import com.esri.arcgisruntime.ArcGISRuntimeEnvironment
import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.util.errorLog
import java.nio.file.Path
import java.nio.file.Paths

/** The desktop platform's utilities, handed to Koin by desktopOnlyModule. */
class DesktopKmpUtil

/**
 * Directory holding the code source of this class, e.g. the folder that contains its jar.
 */
fun getInstallDirectory(): String {
    val uri = DesktopKmpUtil::class.java.protectionDomain.codeSource.location.toURI()
    val path: Path = Paths.get(uri)
    return path.parent.toAbsolutePath().toString()
}

/**
 * On Windows this also initializes the runtime when it succeeds.
 */
fun checkArcGISEnvironmentCanInitialise(): ArcGISRuntimeInitializationResult {
    // Only checked on Windows; other platforms are assumed to initialize
    if (isWindows()) {
        try {
            // Produces an exception on Windows if the Visual C Runtime is not installed as a prerequisite
            ArcGISRuntimeEnvironment.initialize()
        } catch (e: UnsatisfiedLinkError) {
            val message = "Visual C++ Runtime was not found. Please install Microsoft Visual C++ 2015-2022 Redistributable (x64). Download: https://aka.ms/vs/17/release/vc_redist.x64.exe"
            errorLog(message, e)
            return ArcGISRuntimeInitializationResult.VisualCRuntimeNotFound
        } catch (e: Exception) {
            errorLog("Failed to initialize ArcGIS Runtime Environment with an unknown error.", e)
            return ArcGISRuntimeInitializationResult.FailedWithUnknownError
        }
    }
    return ArcGISRuntimeInitializationResult.Success
}
