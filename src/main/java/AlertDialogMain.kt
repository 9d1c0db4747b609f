/*
 * Runs one window whose button sets the shared openAlertDialog state to true; the window's content
 * reads that same top-level state to decide whether the dialog shows.
 */
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.window.singleWindowApplication
import com.welvavex.kmp.compose.modus.ModusButton

/** Whether the alert dialog is shown. */
val openAlertDialog = mutableStateOf(false)

@Composable
fun ComposeContent() {
    ModusButton("Open Alert Dialog") { openAlertDialog.value = true }
}

/** Shows the alert dialog window's content. */
fun main() = singleWindowApplication(title = "Alert Dialog") { ComposableSingletonsMain4.alertDialogContent() }
