/*
 * Starts the layered-window app through its main method and checks, through swingLayeredPane,
 * where its panels sit. It also checks that a dialog goes on top and is removed first, and that an
 * uncaught thread error reaches standard error.
 */
import java.awt.Rectangle
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import javax.swing.JComponent
import javax.swing.SwingUtilities
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Needs a display (xvfb-run in .ci/run). */
class Main1Test {
    /** The layered pane's components, topmost first, once there are [count] of them. */
    private fun components(count: Int): List<JComponent> {
        // Polls up to 600 times at 100 ms intervals, about a minute in all. Each read runs on the
        // event thread, where Swing components must be read.
        repeat(600) {
            var found: List<JComponent>? = null
            SwingUtilities.invokeAndWait {
                // Any exception while reading, or a list of the wrong size, counts as not ready
                // yet.
                found = runCatching { swingLayeredPane.components.map { it as JComponent } }.getOrNull()?.takeIf { it.size == count }
            }
            found?.let { return it }
            Thread.sleep(100)
        }
        error("the layered window never held $count components")
    }

    @Test
    fun `layered window puts the panels in their regions pops the newest first, and logs uncaught errors`() {
        // Calls main with no arguments, as a launcher would.
        Class.forName("Main1Kt").getMethod("main", Array<String>::class.java).invoke(null, emptyArray<String>())
        val (map, left) = components(2)
        val width = swingLayeredPane.width
        val height = swingLayeredPane.height
        // The left panel is 400 px wide at the left edge. The map starts 40 px to its right and
        // keeps 40 px margins, so a 1000 by 800 pane gives a 520 by 720 map at (440, 40).
        assertEquals(Rectangle(0, 0, 400, height), left.bounds)
        assertEquals(Rectangle(440, 40, width - 480, height - 80), map.bounds)

        showDialog()
        // Components come topmost first, so the new dialog is first and covers the whole pane.
        val (dialog) = components(3)
        assertEquals(Rectangle(0, 0, width, height), dialog.bounds)

        hideDialog()
        // Hiding the dialog leaves the same two panels in the same order.
        assertEquals(listOf(map, left), components(2))

        val err = ByteArrayOutputStream()
        val stderr = System.err
        System.setErr(PrintStream(err, true))
        try {
            // join waits for the thread to die, so its uncaught-exception output is captured
            // before stderr is restored.
            Thread { throw IllegalStateException("panel setup failed") }.apply { start() }.join()
        } finally {
            System.setErr(stderr)
        }
        assertTrue("panel setup failed" in err.toString())
    }
}
