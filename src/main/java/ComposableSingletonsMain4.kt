/*
 * Draws ComposeContent and, while openAlertDialog is true, an alert ConfirmDialog on top of it;
 * both confirm and dismiss set the flag to false, which is the only way shown to close it.
 */
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.ConfirmDialog
import com.welvavex.kmp.compose.ui.ConfirmDialogProperties

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsMain4 {
    /**
     * A single lambda instance held by the object, reused wherever it is passed.
     */
    internal val alertDialogContent: @Composable () -> Unit = @Composable {
        ComposeContent()
        // Read each time this lambda composes, so the dialog shows only while the flag holds true.
        if (openAlertDialog.value) {
            ConfirmDialog(
                properties = ConfirmDialogProperties(title = "Alert", message = "This is an alert dialog."),
                onConfirm = { openAlertDialog.value = false },
                onDismiss = { openAlertDialog.value = false },
            )
        }
    }
}
