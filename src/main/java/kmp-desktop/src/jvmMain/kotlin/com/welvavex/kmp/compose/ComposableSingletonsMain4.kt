import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsMain4 {
    /**
     * A single lambda instance held by the object, reused wherever it is passed.
     */
    internal val `lambda$1139335207`: @Composable () -> Unit = @Composable {
        ComposeContent()
        if (openAlertDialog.value) {
        }
    }
}
