/**
 * Outcomes of preparing the ArcGIS runtime, one success and several failure reasons.
 */
enum class ArcGISRuntimeInitializationResult {
    Success,
    VisualCRuntimeNotFound,
    FailedUserDirectoryNotWritable,
    FailedPackagedLibrariesNotFound,
    FailedWithUnknownError,
}
