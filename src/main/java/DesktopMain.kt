import androidx.compose.ui.window.application

/** The desktop app's start. */
fun main() = application(content = ComposableSingletonsMain.applicationContent)
