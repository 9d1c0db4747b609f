/*
 * Prepares the process before the UI runs. It creates the app folder under the user's home and, on
 * Windows, replaces the default TLS context with one backed by the Windows root store. It also
 * keeps a callback that raises the window, which is a no-op until setBringWindowToFront stores a
 * real one.
 */
import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.util.info
import java.io.File
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/** The app's own folder under the user's home: the embedded browser's bundle and cache, backups. */
val documentRoot = File(System.getProperty("user.home"), ".welvavex-unity-field")

private var bringWindowToFront: () -> Unit = {}

/** Makes the app's folder ready before anything is written beneath it. */
fun initCoreApp() {
    // mkdirs returns false when the folder already exists or cannot be made, so the message is
    // logged only when the folder is first created.
    if (documentRoot.mkdirs()) {
        info("Created app folder: $documentRoot")
    }
}

/**
 * On Windows, HTTPS trusts the certificates in the Windows certificate store, so that a certificate
 * installed by the organisation (e.g. for a proxy) is accepted; elsewhere the JDK's own store is used.
 */
fun setupSsl() {
    if (!isWindows()) return
    // Loading the Windows-ROOT store with a null stream and password reads it from the operating
    // system, not from a file.
    val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply {
        init(KeyStore.getInstance("Windows-ROOT").apply { load(null, null) })
    }.trustManagers
    // This changes SSLContext.getDefault for the whole process, so it must run before any HTTPS
    // client that takes the default context is created.
    SSLContext.setDefault(SSLContext.getInstance("TLS").apply { init(null, trustManagers, null) })
    info("SSL set up with the Windows certificate store")
}

/** Keeps the action that raises the main window, for whatever needs the app in front. */
fun setBringWindowToFront(action: () -> Unit) {
    bringWindowToFront = action
}
