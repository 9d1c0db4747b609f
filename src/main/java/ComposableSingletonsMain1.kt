/*
 * Demo Compose content held as singleton lambdas, mixing Compose with a Swing container. A button
 * column on the left either pushes a new Compose panel into swingContainer or opens a Compose
 * dialog. The two pushed screens are the same composable, differing only in the float passed to
 * it. The dialog lambda closes itself through hideDialog on confirm and on dismiss.
 */
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.ui.ConfirmDialog
import com.welvavex.kmp.compose.ui.ConfirmDialogProperties

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsMain1 {
    internal val leftContent: @Composable () -> Unit = @Composable {
        LeftContent()
    }

    /**
     * Differs from alphaComposeScreen only in the argument, 0f here against 0.5f there.
     */
    internal val opaqueComposeScreen: @Composable () -> Unit = @Composable {
        AnotherComposeScreen(0f)
    }

    internal val alphaComposeScreen: @Composable () -> Unit = @Composable {
        AnotherComposeScreen(0.5f)
    }

    internal val leftButtons: @Composable () -> Unit = @Composable {
        Column(
            modifier = Modifier.background(Color(0xCCDDCCFF)).fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Remembering the function gives ModusButton the same onClick instance on each
            // recomposition. The click body is queued with invokeLater so the panel is created and
            // added on the Swing event thread. Each click creates a new panel.
            val showOpaque = remember {
                fun() {
                    javax.swing.SwingUtilities.invokeLater {
                        val anotherCompose = createComposePanel(opaqueComposeScreen)
                        swingContainer.putFull(anotherCompose, 0)
                    }
                }
            }
            ModusButton(
                text = "Show Opaque Composable",
                buttonSize = ButtonSize.X_SMALL,
                type = ButtonType.PILL,
                onClick = showOpaque,
            )
            val showAlpha = remember {
                fun() {
                    javax.swing.SwingUtilities.invokeLater {
                        val anotherCompose = createComposePanel(alphaComposeScreen)
                        swingContainer.putFull(anotherCompose, 0)
                    }
                }
            }

            ModusButton(
                text = "Show Alpha Composable",
                buttonSize = ButtonSize.X_SMALL,
                type = ButtonType.PILL,
                onClick = showAlpha,
            )
            // Declared as a remembered function, like the two handlers above, so the onClick
            // instance stays stable across recompositions.
            val showComposeDialog: () -> Unit = remember {
                fun() {
                    showDialog()
                }
            }

            ModusButton(
                text = "Show Composable Dialog",
                buttonSize = ButtonSize.X_SMALL,
                type = ButtonType.PILL,
                onClick = showComposeDialog,
            )
        }
    }

    /**
     * Confirm and dismiss both call hideDialog, so either button simply closes the dialog.
     */
    internal val composeDialog: @Composable () -> Unit = @Composable {
        val properties = ConfirmDialogProperties(
            title = "This is a Compose Dialog",
            message = "The message goes here",
        )
        ConfirmDialog(
            properties = properties,
            onConfirm = { hideDialog() },
            onDismiss = { hideDialog() },
        )
    }
}
