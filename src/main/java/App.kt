/*
 * Builds the desktop app's startup window and main window. LoadingWindow keeps a startup state and
 * a restart flag in remembered state. While the state is not Initialized, it opens its own window,
 * starts initKcef once, and lets that call's callbacks drive the loading view and the restart
 * dialog. When initKcef reports Initialized, the loading window leaves composition and the given
 * destination, such as KmpMainApp, is composed in its place.
 */
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowState
import androidx.compose.ui.window.rememberWindowState
import com.welvavex.kmp.compose.theme.ColorPallet
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.MainView
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

/**
 * The system property that, in a build with BuildConfig.ENABLE_INITIALIZATION_OVERRIDE, skips the
 * loading window unless it is "false".
 */
const val FORCE_INITIALIZATION_PROPERTY = "welvavex.forceInitialization"

/**
 * Shows the app icon image, the same resource that both windows use as their window icon.
 */
@Composable
fun OneMobileLogoView() {
    Image(painter = painterResource(SharedRes.images.ic_unity_field), contentDescription = "logo")
}

/**
 * Shows LoadingView while the embedded browser initializes, then [destination] in its place.
 */
@Composable
fun ApplicationScope.LoadingWindow(destination: @Composable () -> Unit, windowState: WindowState) {
    // Starts as Idle and is then replaced by each state that initKcef reports through onState.
    var startupState by remember { mutableStateOf<StartupState>(StartupState.Idle) }
    var restartRequired by remember { mutableStateOf(false) }
    // Returning here takes the loading Window out of composition, which closes it, so only the
    // destination's window remains.
    if (startupState == StartupState.Initialized) {
        destination()
        return
    }
    Window(
        onCloseRequest = ::exitApplication,
        title = text(SharedRes.strings.app_title),
        state = windowState,
        icon = painterResource(SharedRes.images.ic_unity_field),
    ) {
        // Keyed on Unit, so initialization starts once per window and is not restarted when the
        // state it sets recomposes the window.
        LaunchedEffect(Unit) {
            initKcef(onState = { startupState = it }, onRestartRequired = { restartRequired = true })
        }
        ModusTheme(false, ColorPallet.MODUS) {
            // An error's detail and Copy button do not fit in the small window: it scrolls to them.
            BoxWithConstraints {
                // heightIn(min = maxHeight) keeps the content at least as tall as the window, so
                // short content fills it and taller content scrolls.
                Box(Modifier.verticalScroll(rememberScrollState()).heightIn(min = maxHeight)) {
                    LoadingView(startupState)
                }
            }
            // Shown over the loading view until it is dismissed; dismissing it only clears the
            // flag and does not change the startup state.
            if (restartRequired) {
                RestartRequiredDialog(onDismiss = { restartRequired = false })
            }
        }
    }
}

/** The app's main window. */
@Composable
fun ApplicationScope.KmpMainApp() {
    // Opens at 1280 by 820 dp; closing it exits the whole application and does not just hide the
    // window.
    Window(
        onCloseRequest = ::exitApplication,
        title = text(SharedRes.strings.app_title),
        state = rememberWindowState(width = 1280.dp, height = 820.dp),
        icon = painterResource(SharedRes.images.ic_unity_field),
    ) {
        MainView()
    }
}
