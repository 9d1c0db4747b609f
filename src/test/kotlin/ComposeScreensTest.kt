/*
 * Checks two screens in a headless Compose test. One is the loading view's text for errors,
 * downloads and launch; the other is the open-and-close cycle of the alert-dialog window's
 * content. Each state change made in the test recomposes the content before the next assertion
 * runs.
 */
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

@OptIn(ExperimentalTestApi::class)
class ComposeScreensTest {
    @Test
    fun `loading view shows each state's message, and the detail row only with a detail`() = runComposeUiTest {
        // Kept in snapshot state so that each assignment below recomposes LoadingView.
        var state by mutableStateOf<StartupState>(StartupState.Error(StartupErrorType.SSL_CERTIFICATION))
        setContent { LoadingView(state) }
        onNodeWithText(text(SharedRes.strings.network_certificate_invalid_error_message)).assertExists()
        // A certificate error without a detail shows no Copy button.
        onNodeWithText("Copy").assertDoesNotExist()

        // An IO error's detail is shown word for word, together with a Copy button.
        state = StartupState.Error(StartupErrorType.IO, "java.io.IOException: disk full")
        onNodeWithText(text(SharedRes.strings.error_launching_welvavex_unity_field_no_network)).assertExists()
        onNodeWithText("java.io.IOException: disk full").assertExists()
        onNodeWithText("Copy").assertExists()

        // 99.9 still counts as downloading; exactly 100 switches to the launching message.
        state = StartupState.Downloading(99.9f)
        onNodeWithText(text(SharedRes.strings.downloading_additional_components)).assertExists()
        state = StartupState.Downloading(100f)
        onNodeWithText(text(SharedRes.strings.launching_welvavex_unity_field)).assertExists()
        onNodeWithText(text(SharedRes.strings.downloading_additional_components)).assertDoesNotExist()
    }

    @Test
    fun `alert dialog opens from the button and closes on OK`() = runComposeUiTest {
        setContent { ComposableSingletonsMain4.alertDialogContent() }
        onNodeWithText("This is an alert dialog.").assertDoesNotExist()
        onNodeWithText("Open Alert Dialog").performClick()
        onNodeWithText("This is an alert dialog.").assertExists()
        onNodeWithText("OK").performClick()
        onNodeWithText("This is an alert dialog.").assertDoesNotExist()
        // OK resets the shared top-level state, so the dialog starts closed in any later test.
        assertFalse(openAlertDialog.value)
    }
}
