/**
 * Kinds of failure a startup error can be sorted into.
 */
enum class StartupErrorType {
    GENERIC, SSL_CERTIFICATION, NETWORK, IO, VC_RUNTIME_MISSING, ARCGIS_INITIALISATION_ERROR
}
