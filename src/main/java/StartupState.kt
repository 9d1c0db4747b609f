/**
 * Lists the startup phases: idle, downloading with a progress percentage, initialized, or an
 * error.
 */
sealed class StartupState {
    data object Idle : StartupState()
    data class Downloading(val progressPercent: Float) : StartupState()
    data object Initialized : StartupState()
    data class Error(val type: StartupErrorType, val detailMessage: String? = null) : StartupState()
}
