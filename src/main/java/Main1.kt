/*
 * Builds a desktop window whose content pane is a Swing JLayeredPane stacking Compose panels and a
 * JavaFX-hosted ArcGIS map. main starts the JavaFX toolkit, then on the Swing event thread creates
 * the frame, installs the layered pane and gives panels to a shared SwingContainer, which sizes
 * each one and raises it above those before it. The map panel arrives asynchronously: its JFXPanel
 * is made on the Swing thread, its scene is filled on the JavaFX thread, and the callback posts
 * back to the Swing thread to place it. showDialog and hideDialog push and pop a full-frame
 * Compose overlay through the same container.
 */
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposePanel
import androidx.compose.ui.graphics.Color
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.layers.ArcGISTiledLayer
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.mapping.view.MapView
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ColorPallet
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.util.errorLog
import javafx.application.Platform
import javafx.embed.swing.JFXPanel
import javafx.scene.Scene
import javafx.scene.layout.StackPane
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JLayeredPane
import javax.swing.SwingUtilities

private const val SCREEN_WIDTH = 1200
private const val SCREEN_HEIGHT = 800

private const val LEFT_PANEL_WIDTH = 400

/**
 * Places components in the frame's layered pane, each above the ones already there: on the left
 * strip, on the rest right of it, or over the whole frame, inset by a margin in pixels.
 */
class SwingContainer(private val frame: JFrame) {
    /**
     * Casts on every access, so the frame's content pane must already be a JLayeredPane, which
     * main sets before building the container.
     */
    private val layers get() = frame.contentPane as JLayeredPane
    /**
     * Records put order: its size picks the next layer, and pop undoes the latest put.
     */
    private val stack = ArrayDeque<JComponent>()

    fun putLeft(c: JComponent, margin: Int) = put(c, 0, LEFT_PANEL_WIDTH, margin)

    /**
     * Bounds are computed once from the content pane's width at the time of the call.
     */
    fun putRight(c: JComponent, margin: Int) = put(c, LEFT_PANEL_WIDTH, frame.contentPane.width, margin)

    fun putFull(c: JComponent, margin: Int) = put(c, 0, frame.contentPane.width, margin)

    /** Removes the component put last. */
    fun pop() {
        // An empty stack leaves the pane unchanged.
        val c = stack.removeLastOrNull() ?: return
        layers.remove(c)
        layers.repaint()
    }

    private fun put(c: JComponent, left: Int, right: Int, margin: Int) {
        // Example: putRight with margin 40 on a 1200 by 800 content pane gives x 440, y 40, width
        // 1200 - 400 - 80 = 720, height 720.
        c.setBounds(left + margin, margin, right - left - 2 * margin, frame.contentPane.height - 2 * margin)
        // The first put goes to DEFAULT_LAYER + 1, and each later one goes a layer higher so it
        // draws on top; after a pop, the next put reuses the freed layer.
        layers.setLayer(c, JLayeredPane.DEFAULT_LAYER + stack.size + 1)
        layers.add(c)
        stack.addLast(c)
        layers.revalidate()
        layers.repaint()
    }
}

/**
 * Assigned inside main's Swing-thread setup; the dialog functions and the Close Me button use
 * swingContainer, so they work only after that setup has run.
 */
lateinit var jFrame: JFrame
lateinit var swingLayeredPane: JLayeredPane
lateinit var swingContainer: SwingContainer

fun main() {

    System.setProperty("compose.swing.render.on.graphics", "true")
    Thread.setDefaultUncaughtExceptionHandler { thread, e -> errorLog("Uncaught exception on ${thread.name}", e) }
    // Initialises the JavaFX toolkit before any JFXPanel is made; the Swing work is then posted to
    // the event thread.
    Platform.startup {
        SwingUtilities.invokeLater {
            swingLayeredPane = JLayeredPane()
            swingLayeredPane.setSize(SCREEN_WIDTH, SCREEN_HEIGHT)
            swingLayeredPane.isVisible = true

            jFrame = JFrame("JavaFX Hello World")
            jFrame.defaultCloseOperation = JFrame.EXIT_ON_CLOSE
            jFrame.setSize(SCREEN_WIDTH, SCREEN_HEIGHT)
            jFrame.isVisible = true
            // The layered pane becomes the content pane, which SwingContainer's cast relies on.
            jFrame.setContentPane(swingLayeredPane)


            swingContainer = SwingContainer(jFrame)

            val c = createComposePanel {
                Box {
                    ComposableSingletonsMain1.leftButtons()
                    LeftContent()
                }
            }
            c.isVisible = true
            // Transparent, so layers beneath it show through.
            c.isOpaque = false
            swingContainer.putLeft(c, 0)


            createArcGISPanel { arcgisPanel ->
                SwingUtilities.invokeLater {
                    arcgisPanel.isVisible = true
                    swingContainer.putRight(arcgisPanel, 40)
                }
            }

        }
    }

}

fun showDialog() {
    println("Showing dialog")
    SwingUtilities.invokeLater {
        // Posted to the Swing thread, so it can be called from any thread; each call stacks one
        // more overlay.
        swingContainer.putFull(createComposePanel(ComposableSingletonsMain1.composeDialog), 0)
    }
}

fun hideDialog() {
    println("Hiding dialog")
    SwingUtilities.invokeLater {
        // Removes whichever panel was put last, which is the dialog only if nothing was put after
        // it.
        swingContainer.pop()
    }

}


@Composable
fun LeftContent() {
    ModusTheme(false, ColorPallet.MODUS) {
        // A new Random on each composition, so the number shown changes whenever this recomposes.
        val rand = java.util.Random()
        Box(Modifier.fillMaxSize().background(Color.LightGray.copy(alpha = 0.0f)), contentAlignment = Alignment.Center) {
            ModusButton("Hello World!") { showDialog() }
            Text("Hello World! ${rand.nextInt()} ", color = Color.Red)
        }
    }
}

@Composable
fun AnotherComposeScreen(alphaBackground: Float = 1.0f) {
    ModusTheme(true, ColorPallet.MODUS) {
        Column(modifier = Modifier.fillMaxSize().background(Color.LightGray.copy(alpha = alphaBackground)), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            // Pops the top panel of the shared container.
            ModusButton("Close Me", type = ButtonType.PILL) { swingContainer.pop() }
        }
    }
}

fun createComposePanel(c: @Composable () -> Unit): JComponent {
    val panel = ComposePanel()
    panel.setContent {
        c()
    }
    // Transparent, so the layered pane's lower panels stay visible around the drawn content.
    panel.isOpaque = false
    return panel
}

fun composePanel(): JComponent {
    val panel = ComposePanel()
    panel.setContent {
        AnotherComposeScreen()
    }
    panel.isOpaque = false
    return panel
}


fun createArcGISPanel(andThen: (JComponent) -> Unit) {
    SwingUtilities.invokeLater {
        // The JFXPanel is made on the Swing thread, while its scene and map nodes are built on the
        // JavaFX thread.
        val jfxPanel = JFXPanel()
        Platform.runLater {
            val jfxStackPane = StackPane()
            val jfxScene = Scene(jfxStackPane)
            val myMap = ArcGISMap(SpatialReference.create(102100))
            myMap.basemap = Basemap(ArcGISTiledLayer("https://server.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer"))
            val mapView = MapView()
            mapView.map = myMap
            jfxStackPane.children.add(mapView)
            jfxPanel.setScene(jfxScene)
            // Called on the JavaFX thread once the scene is set.
            andThen(jfxPanel)
        }
    }
}
