/*
 * Builds the desktop application's single window and runs its startup sequence, with progress held
 * in one remembered StartupState. The ArcGIS environment is checked first, and each failure
 * becomes an Error state. On success, the platform pieces are set up before the window opens.
 * Inside the window, initKcef is launched once unless an error is already set. Its callbacks move
 * the state through Downloading to Initialized or Error, and only Initialized swaps the loading
 * view for MainView. A restart request from KCEF raises a dialog over whatever is shown, and KCEF
 * is disposed when the window leaves composition.
 */
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState
import com.esrieditorapi.Geometry
import com.esrieditorapi.SpatialReference
import com.welvavex.data.DesktopGlobalState
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.compose.ui.ConfirmDialog
import com.welvavex.kmp.compose.ui.ConfirmDialogProperties
import com.welvavex.kmp.compose.ui.MainView
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.warn
import com.welvavex.platformInteropContainer
import com.welvavex.settings.UploadUtilsJvm
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.datlag.kcef.KCEF
import dev.icerock.moko.resources.compose.painterResource
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsMain {
    internal val mainViewContent: @Composable () -> Unit = @Composable {
        MainView()
    }

    internal val applicationContent: @Composable ApplicationScope.() -> Unit = @Composable {
        System.setProperty("compose.swing.render.on.graphics", "true")
        System.setProperty("compose.interop.blending", "true")
        initCoreApp()

        UploadUtilsJvm.initBackups()

        // Starts as Idle and is written from two places: the ArcGIS result below on the first
        // composition, and later the initKcef callbacks. The LaunchedEffect reads it to decide
        // whether to start KCEF at all.
        var startupState by remember { mutableStateOf<StartupState>(StartupState.Idle) }

        // Only on Windows is a successful copy followed by checkArcGISEnvironmentCanInitialise,
        // whose result replaces it. For example, a Windows copy returning Success and then a check
        // returning VisualCRuntimeNotFound ends in VC_RUNTIME_MISSING. On other platforms the copy
        // result is used as is.
        val arcGISRuntimeInitializationResult = copyArcGISLibrariesToHomeDirectory().let { result ->
            if (isWindows()) {
                if (result == ArcGISRuntimeInitializationResult.Success) {
                    checkArcGISEnvironmentCanInitialise()
                } else {
                    result
                }
            } else {
                result
            }
        }
        // Each failure result maps to an Error with its own type and optional message, so
        // LoadingView can show it. Only Success runs the initialisation steps, in the order
        // written.
        when (arcGISRuntimeInitializationResult) {
            ArcGISRuntimeInitializationResult.VisualCRuntimeNotFound -> {
                errorLog("Visual C++ Runtime is missing, application cannot start.")
                startupState = StartupState.Error(StartupErrorType.VC_RUNTIME_MISSING)
            }

            ArcGISRuntimeInitializationResult.FailedWithUnknownError -> {
                errorLog("ArcGIS environment failed to initialize due to an unknown error, application cannot start.")
                startupState = StartupState.Error(StartupErrorType.ARCGIS_INITIALISATION_ERROR)
            }

            ArcGISRuntimeInitializationResult.FailedPackagedLibrariesNotFound -> {
                errorLog("ArcGIS environment failed to initialize as libraries were not found in Unity Field install directory.")
                startupState =
                    StartupState.Error(
                        StartupErrorType.ARCGIS_INITIALISATION_ERROR,
                        "ArcGIS libraries not found in package.",
                    )
            }

            ArcGISRuntimeInitializationResult.FailedUserDirectoryNotWritable -> {
                errorLog("ArcGIS environment failed to initialize as user directory was not writable when we tried to copy libraries.")
                startupState =
                    StartupState.Error(
                        StartupErrorType.ARCGIS_INITIALISATION_ERROR,
                        "User directory not writable, failed to copy ArcGIS libraries.",
                    )
            }

            ArcGISRuntimeInitializationResult.Success -> {
                initArcGISAuthentication()
                initNativeLibraries()

                // The factory returns null for a null geometry and otherwise wraps it together
                // with the spatial reference, which may itself be null.
                MapGeometry.factory =
                    object : MapGeometry.Factory {
                        override fun create(
                            geometry: Geometry?,
                            spatialReference: SpatialReference?,
                        ): MapGeometry? = geometry?.let { DesktopMapGeometry(geometry, spatialReference) }
                    }

                initKoin()
                setupSsl()
            }
        }

        // Stops the JavaFX runtime from shutting itself down when its last JavaFX window closes.
        javafx.application.Platform.setImplicitExit(false)

        val icon = painterResource(SharedRes.images.ic_unity_field)
        // Closing this window calls exitApplication, which ends the whole Compose application
        // rather than only the window.
        Window(
            onCloseRequest = ::exitApplication,
            title = text(SharedRes.strings.app_title),
            state = rememberWindowState(width = 1280.dp, height = 820.dp),
            icon = icon,
        ) {
            // Publishes the AWT window so code outside this composition can reach it.
            DesktopGlobalState.mainAppWindow = window

            // Remembered per window scope so the same lambda is handed to setBringWindowToFront
            // across recompositions. On Windows the window is made always-on-top for 100 ms on the
            // Main dispatcher and then released. Elsewhere the AWT Desktop foreground request is
            // used. Any exception, such as the unsupported-operation error AWT throws when Desktop
            // or that action is unavailable, is only logged as a warning.
            val bringWindowToFront: () -> Unit =
                remember(this) {
                    {
                        try {
                            if (isWindows()) {
                                CoroutineScope(Dispatchers.Main).launch {
                                    window.isAlwaysOnTop = true
                                    delay(100)
                                    window.isAlwaysOnTop = false
                                }
                            } else {
                                java.awt.Desktop
                                    .getDesktop()
                                    .requestForeground(true)
                            }
                        } catch (e: Exception) {
                            warn("Failed to bring window to front", e)
                        }
                    }
                }
            setBringWindowToFront(bringWindowToFront)

            var restartRequired by remember { mutableStateOf(false) }

            // Keyed on Unit, so it runs once while the window stays composed. An ArcGIS error set
            // earlier makes it return at once, which keeps that error on screen and never starts
            // KCEF.
            LaunchedEffect(Unit) {
                if (startupState is StartupState.Error) {
                    return@LaunchedEffect
                }

                initKcef(onState = { startupState = it }, onRestartRequired = { restartRequired = true })
            }

            // Idle, Downloading and Error all fall through to LoadingView. Only Initialized
            // provides the window as platformInteropContainer and composes the main view.
            when (val state = startupState) {
                is StartupState.Initialized -> {
                    CompositionLocalProvider(
                        platformInteropContainer provides window,
                        content = mainViewContent,
                    )
                }

                else -> LoadingView(state)
            }

            // A required restart is told in a dialog over the view, which keeps any error shown.
            if (restartRequired) {
                RestartRequiredDialog(onDismiss = { restartRequired = false })
            }

            // When the window leaves composition, KCEF is shut down, and the call blocks until
            // that finishes.
            DisposableEffect(Unit) {
                onDispose {
                    KCEF.disposeBlocking()
                }
            }
        }
    }
}

/**
 * Initializes the embedded browser (KCEF) under documentRoot, reporting its download progress,
 * its readiness and its errors as StartupState.
 */
suspend fun initKcef(onState: (StartupState) -> Unit, onRestartRequired: () -> Unit) {
    // KCEF.init runs on the IO dispatcher, so its download and file work stay off the UI thread.
    // Its install folder and browser cache both sit under documentRoot.
    withContext(Dispatchers.IO) {
        KCEF.init(builder = {
            installDir(dir = File(documentRoot, "kcef-bundle"))
            progress {
                // Progress is clamped at zero, so a reported -1f is shown as 0f.
                onDownloading { progress ->
                    onState(StartupState.Downloading(max(progress, 0f)))
                }
                onInitialized {
                    onState(StartupState.Initialized)
                }
            }
            settings {
                cachePath = File(documentRoot, "cache").absolutePath
            }
        }, onError = { error ->
            val (errorType, errorMessage) =
                when (error) {
                    is javax.net.ssl.SSLHandshakeException -> {
                        errorLog("SSLHandshakeException while initializing KCEF", error)
                        // SSLHandshakeException and UnknownHostException are subclasses of
                        // IOException. They must be tested before the IOException branch, or they
                        // would be reported as IO.
                        StartupErrorType.SSL_CERTIFICATION to error.stackTraceToString()
                    }

                    is java.net.UnknownHostException -> {
                        errorLog("UnknownHostException while initializing KCEF, likely no network connection", error)
                        StartupErrorType.NETWORK to error.stackTraceToString()
                    }

                    is java.io.IOException -> {
                        errorLog("IOException while initializing KCEF, likely network or filesystem issue", error)
                        StartupErrorType.IO to error.stackTraceToString()
                    }

                    else -> {
                        errorLog("Error initializing KCEF", error)
                        // The error may be null here, in which case the Error state carries a null
                        // message.
                        StartupErrorType.GENERIC to error?.stackTraceToString()
                    }
                }
            onState(StartupState.Error(errorType, errorMessage))
        }, onRestartRequired = {
            onRestartRequired()
        })
    }
}

/** Tells the user to restart the app, which KCEF asks for after its first setup has failed. */
@Composable
fun RestartRequiredDialog(onDismiss: () -> Unit) {
    // Both confirm and dismiss call onDismiss, so either choice only closes the dialog.
    ConfirmDialog(
        properties =
            ConfirmDialogProperties(
                title = text(SharedRes.strings.app_title),
                message = text(SharedRes.strings.restart_required_message),
            ),
        onConfirm = onDismiss,
        onDismiss = onDismiss,
    )
}
