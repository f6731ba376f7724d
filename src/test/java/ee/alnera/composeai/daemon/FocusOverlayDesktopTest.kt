/*
 * Tests FocusOverlayDesktop.apply, which stamps a focus outline and a label onto a captured PNG in
 * place and keeps the unstamped image beside it as NAME.raw.png. Each case writes a fresh 200 × 80
 * white PNG into a JUnit temp directory. It runs apply with a rectangle and a FocusOverride, then
 * reads pixels back masked to plain RGB.
 */
package ee.alnera.composeai.daemon

import ee.alnera.composeai.daemon.protocol.FocusDirection
import ee.alnera.composeai.daemon.protocol.FocusOverride
import java.awt.Font
import java.awt.Rectangle
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class FocusOverlayDesktopTest {
    @TempDir
    lateinit var dir: File

    private val white = 0xFFFFFF
    /**
     * The focused item spans columns 20 to 59 and rows 40 to 59, so column 20 is its left edge and
     * column 40 lies inside it.
     */
    private val rect = Rectangle(20, 40, 40, 20)

    private fun whitePng(name: String) = File(dir, name).also { file ->
        val image = BufferedImage(200, 80, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = java.awt.Color.WHITE; fillRect(0, 0, 200, 80) }
        ImageIO.write(image, "png", file)
    }

    /**
     * Drops the alpha byte so pixels compare with 0xRRGGBB constants.
     */
    private fun BufferedImage.rgb(x: Int, y: Int) = getRGB(x, y) and 0xFFFFFF

    @Test
    fun `stamps the outline and label, keeping the raw copy`() {
        // Measures the label font the expected widths assume, using a throwaway 1 × 1 image.
        val metrics = BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()
            .apply { font = Font(Font.SANS_SERIF, Font.BOLD, 16) }.fontMetrics
        // Each override maps to the label the overlay should print: step and direction, the tab
        // index, or a plain fallback when neither is set.
        val labels = mapOf(
            FocusOverride(direction = FocusDirection.Down, step = 2) to "step 2 • Down",
            FocusOverride(direction = FocusDirection.Down, tabIndex = 3) to "index 3",
            FocusOverride() to "focus",
        )
        // The row halfway down the label, whose background ends 6 px after the text.
        val y = rect.y - metrics.height - 4 + (metrics.height + 4) / 2
        for ((focus, label) in labels) {
            // Reuses the same name each time, so every label is drawn on a freshly written white
            // image.
            val shot = whitePng("shot.png")
            FocusOverlayDesktop.apply(rect, shot, focus)
            // The raw copy still has the original white where the outline goes.
            assertEquals(white, ImageIO.read(File(dir, "shot.raw.png")).rgb(20, 50))
            val stamped = ImageIO.read(shot)
            // The outline is drawn red on the rect's left edge, while its interior at column 40
            // stays white.
            assertEquals(0xFF4040, stamped.rgb(20, 50))
            assertEquals(white, stamped.rgb(40, 50))
            // Scans the label row from the right for the last non-white pixel.
            val end = (199 downTo 0).first { stamped.rgb(it, y) != white }
            // The label background ends at 20 + text width + 11. A 50 px label ends at column 81.
            assertEquals(20 + metrics.stringWidth(label) + 11, end, label)
        }
    }

    @Test
    fun `leaves the file as it is for an empty rect or an unreadable image`() {
        val shot = whitePng("empty.png")
        val before = shot.readBytes()
        // A zero-width rect gives nothing to outline, so the bytes stay identical and no raw copy
        // is written.
        FocusOverlayDesktop.apply(Rectangle(20, 40, 0, 20), shot, FocusOverride(tabIndex = 1))
        assertArrayEquals(before, shot.readBytes())
        assertFalse(File(dir, "empty.raw.png").exists())

        // A file that ImageIO cannot decode is left untouched as well.
        val text = File(dir, "text.png").apply { writeText("not an image") }
        FocusOverlayDesktop.apply(rect, text, FocusOverride(tabIndex = 1))
        assertEquals("not an image", text.readText())
    }
}
