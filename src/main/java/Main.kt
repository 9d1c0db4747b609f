/*
 * Starts a Compose desktop application that loads a Windows native location library, routes
 * keyboard hiding and location updates through it, starts the Koin container, and then shows
 * either the main app directly or a startup loading window that leads to it. LoadingView draws one
 * StartupState: an error with a friendly message and a copyable detail text, download progress, or
 * a plain spinner. BackgroundImages draws the layered header art used by the error and download
 * states. Native setup and Koin start both run inside the application block, before any window
 * content is built.
 */
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState
import com.welvavex.di.dataModule
import com.welvavex.di.platformCoreModule
import com.welvavex.kmp.compose.KeyboardDelegateHolder
import com.welvavex.kmp.compose.NoOpKeyboardDelegate
import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.compose.di.commonModule
import com.welvavex.kmp.compose.di.desktopOnlyModule
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.LocalLoginViewColors
import com.welvavex.kmp.location.compose.LocationDelegateHolder
import com.welvavex.kmp.location.compose.LocationEvent
import com.welvavex.kmp.location.compose.NoLocationDelegate
import com.welvavex.kmp.oauth.di.oAuthModule
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.unity.location.FxLocationManager
import com.welvavex.unity.location.LocationDesiredAccuracy
import dev.icerock.moko.resources.compose.painterResource
import java.awt.datatransfer.StringSelection
import java.io.File
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import androidx.compose.ui.window.application

fun main() {
    application {
        // Native setup runs first so that the keyboard and location delegates are in place before
        // any UI uses them.
        initNativeLibraries()
        initKoin()

        // Kept as a composable lambda rather than called here, so the same content can be shown at
        // once or handed to LoadingWindow to show later.
        val kmpContent = @Composable {
            KmpMainApp()
        }

        // The system property only turns the override off when it is exactly "false"; an unset
        // property reads as null and keeps it on. For example, with the build flag true and no
        // property, the main app is shown directly; with -D set to false, the loading window is
        // used.
        if (BuildConfig.ENABLE_INITIALIZATION_OVERRIDE && System.getProperty(FORCE_INITIALIZATION_PROPERTY) != "false") {
            kmpContent()
        } else {
            // The loading window opens at 400 by 400 dp, centred on the screen.
            val startupWindowState = rememberWindowState(
                size = DpSize(400.dp, 400.dp),
                position = WindowPosition.Aligned(Alignment.Center)
            )
            LoadingWindow(destination = kmpContent, startupWindowState)
        }
    }
}

fun initNativeLibraries() {
    // If ARCGIS_VERSION is unset, the string template inserts the text "null" into the third
    // candidate path.
    val arcgisVersion = System.getProperty("ARCGIS_VERSION")
    // Candidate DLL locations, checked in this order; the first one that exists wins. The paths
    // use Windows separators because they are only checked on Windows.
    val searchPaths = listOf(
        "${System.getProperty("user.dir")}\\app\\resources\\jniLibs\\WIN64\\FxLocationManager.dll",
        "${getInstallDirectory()}\\app\\resources\\jniLibs\\WIN64\\FxLocationManager.dll",
        "${System.getProperty("user.home")}\\.arcgis\\$arcgisVersion\\jniLibs\\WIN64\\FxLocationManager.dll",
        "${System.getProperty("user.dir")}\\build\\libraries\\windows\\jniLibs\\WIN64\\FxLocationManager.dll",
    )
    // On other platforms nothing is loaded, and the keyboard and location holders keep whatever
    // delegates they already have.
    if (isWindows()) {
        // Each path is logged as it is checked. firstOrNull stops at the first existing file, so
        // later paths are not logged once a match is found.
        val fxLocationManagerLocation = searchPaths.firstOrNull {
            info("Checking for native library at path: $it")
            File(it).exists()
        } ?: run {
            // This return exits initNativeLibraries itself, because run is inline. Startup
            // continues without the native library, and neither delegate below is installed.
            errorLog("Failed to find native library in any of the expected locations, native features on Windows will not work: ${searchPaths.joinToString(", ")}")
            return
        }

        info("Attempting to load location driver from: $fxLocationManagerLocation")
        try {
            // A load failure is logged and rethrown, so startup stops here instead of continuing
            // with delegates whose native calls could not work.
            System.load(fxLocationManagerLocation)
        } catch (ex: Throwable) {
            errorLog("Failed to load library.", ex)
            throw ex
        }

        // Only hide is overridden, and it calls into the native manager; every other keyboard call
        // keeps the no-op behaviour of NoOpKeyboardDelegate.
        KeyboardDelegateHolder.delegate = object : NoOpKeyboardDelegate() {
            override fun hide() {
                FxLocationManager.hideTipMainWindow()
            }
        }

        // This class is declared locally, so it exists only on the Windows path after the DLL has
        // loaded. It forwards start and stop calls to the native manager and always asks for high
        // accuracy.
        class WindowsLocation(private val locationManager: FxLocationManager) : NoLocationDelegate() {
            override fun startUpdatingLocation(
                locationCallback: (LocationEvent) -> Unit,
                headingCallback: (Double) -> Unit
            ) {
                locationManager.startUpdatingLocation(
                    LocationDesiredAccuracy.LOCATION_DESIRED_ACCURACY_HIGH,
                    locationCallback,
                    headingCallback
                )
            }

            override fun stopUpdatingLocation() {
                locationManager.stopUpdatingLocation()
            }
        }

        // Installed last, so this delegate is only set once the library has loaded.
        LocationDelegateHolder.delegate = WindowsLocation(FxLocationManager())
    }
}



/**
 * Registers all modules in the global Koin context in a single start. This must happen before any
 * code resolves dependencies from Koin.
 */
fun initKoin() {
    GlobalContext.startKoin {
        modules(
            platformCoreModule,
            dataModule(),
            commonModule(),
            desktopOnlyModule(DesktopKmpUtil()),
            oAuthModule()
        )
    }
}

/**
 * Preview of the download state at 70 percent, which takes the determinate progress branch of
 * LoadingView.
 */
@Composable
internal fun LoadingWindowProgressPreview() {
    LoadingView(StartupState.Downloading(70.0f))
}

/**
 * Preview of a network error with a multi-line stack-trace detail, which shows the detail field
 * and the Copy button.
 */
@Composable
fun LoadingWindowPreview() {
    LoadingView(
        StartupState.Error(
            StartupErrorType.NETWORK,
            "java.net.UnknownHostException:  google.com\n" +
                "    at java.net.AbstractPlainSocketImpl.connect(AbstractPlainSocketImpl.java:184)\n" +
                "    at java.net.SocksSocketImpl.connect(SocksSocketImpl.java:392)\n" +
                "    ..."
        )
    )
}

/**
 * Content is stacked and centred both ways. The Initialized and Idle states show only a spinner,
 * without the background art.
 */
@Composable
fun LoadingView(state: StartupState) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        when (state) {
            is StartupState.Error -> {
                // Maps the error type to a localized message. NETWORK and IO both use the same
                // no-network text.
                val friendlyMessage by derivedStateOf {
                    when (state.type) {
                        StartupErrorType.NETWORK -> text(SharedRes.strings.error_launching_welvavex_unity_field_no_network)
                        StartupErrorType.SSL_CERTIFICATION -> text(SharedRes.strings.network_certificate_invalid_error_message)
                        StartupErrorType.GENERIC -> text(SharedRes.strings.error_launching_welvavex_unity_field)
                        StartupErrorType.VC_RUNTIME_MISSING -> text(SharedRes.strings.visual_c_runtime_missing_error_message)
                        StartupErrorType.ARCGIS_INITIALISATION_ERROR -> text(SharedRes.strings.error_initialising_arcgis_environment)
                        StartupErrorType.IO -> text(SharedRes.strings.error_launching_welvavex_unity_field_no_network)
                    }
                }

                // The image header comes first, then the logo and the message block, each
                // separated by 50 dp spacers.
                BackgroundImages()

                Spacer(modifier = Modifier.height(50.dp))

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    OneMobileLogoView()
                }

                Spacer(modifier = Modifier.height(50.dp))

                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = friendlyMessage,
                        style = MaterialTheme.typography.headlineSmall,
                        textAlign = TextAlign.Center
                    )

                    // The detail field and the Copy button appear only when there is detail text.
                    if (state.detailMessage != null) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // onValueChange ignores input, so edits never change the shown text.
                            // maxLines limits the field to three visible lines.
                            OutlinedTextField(
                                value = state.detailMessage,
                                onValueChange = {},
                                textStyle = MaterialTheme.typography.bodySmall,
                                maxLines = 3
                            )

                            // Read during composition because LocalClipboard.current can only be
                            // read in composable code, not inside onClick.
                            val clipboard = LocalClipboard.current

                            ModusButton(
                                text = "Copy",
                                modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 6.dp),
                                null,
                                type = ButtonType.ROUNDED,
                                onClick = {
                                    runBlocking {
                                        // runBlocking lets the non-suspending click handler call
                                        // the suspending setClipEntry. The !! relies on the
                                        // surrounding null check on detailMessage.
                                        clipboard.setClipEntry(ClipEntry(StringSelection(state.detailMessage!!)))
                                    }
                                }
                            )
                        }
                    }
                }
            }

            is StartupState.Downloading -> {
                // progressPercent is on a 0 to 100 scale.
                val progress = state.progressPercent

                BackgroundImages()

                Spacer(modifier = Modifier.height(50.dp))

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    when {
                        // Below 100, the spinner shows a fraction: 70.0 becomes 0.7. At 100 or
                        // more, it switches to an indeterminate spinner with the launching text.
                        progress < 100.0f -> {
                            CircularProgressIndicator(
                                progress = { progress / 100 }
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            Text(
                                text = text(SharedRes.strings.downloading_additional_components),
                                style = MaterialTheme.typography.headlineSmall
                            )
                        }

                        else -> {
                            CircularProgressIndicator()
                            Spacer(modifier = Modifier.height(16.dp))
                            Text(
                                text = text(SharedRes.strings.launching_welvavex_unity_field),
                                style = MaterialTheme.typography.headlineSmall
                            )
                        }
                    }
                }
            }

            // Both of these states show a bare spinner and no text.
            StartupState.Initialized, StartupState.Idle -> {
                CircularProgressIndicator()
            }
        }
    }
}

@Composable
private fun BackgroundImages() {
    // A fixed 125 dp band. The three images are drawn in order, so each later image paints over
    // the earlier ones, all anchored to the bottom centre.
    Box(
        modifier = Modifier.fillMaxWidth().height(125.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The back and front city layers are tinted with colours taken from LocalLoginViewColors.
        Image(
            painter = painterResource(SharedRes.images.login_bg_city_back),
            contentDescription = "login_bg_city_back",
            modifier = Modifier.fillMaxSize(),
            alignment = Alignment.BottomCenter,
            colorFilter = ColorFilter.tint(
                color = LocalLoginViewColors.current.cityBackImageTintColor
            )
        )

        Image(
            painter = painterResource(SharedRes.images.login_bg_city_front),
            contentDescription = "login_bg_city_front",
            modifier = Modifier.fillMaxSize(),
            alignment = Alignment.BottomCenter,
            colorFilter = ColorFilter.tint(
                color = LocalLoginViewColors.current.cityFrontImageTintColor
            )
        )

        // The top group image is not tinted. animateContentSize animates any change to its size
        // over 600 ms, starting after a 300 ms delay.
        Image(
            painter = painterResource(SharedRes.images.login_bg_group),
            contentDescription = "login_bg_group",
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .animateContentSize(
                    animationSpec = tween(
                        durationMillis = 600,
                        delayMillis = 300
                    )
                ),
            alignment = Alignment.BottomCenter
        )
    }
}
