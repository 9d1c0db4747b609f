/**
 * Written by the build (templating-maven-plugin) from the pom's properties.
 */
object BuildConfig {
    /**
     * The placeholder must be replaced with true or false before this compiles.
     */
    const val ENABLE_INITIALIZATION_OVERRIDE: Boolean = ${enableInitializationOverride}
}
