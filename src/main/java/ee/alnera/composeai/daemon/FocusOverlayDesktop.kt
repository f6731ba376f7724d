package ee.alnera.composeai.daemon

import ee.alnera.composeai.daemon.protocol.FocusOverride
import ee.alnera.composeai.io.systemFileSystem
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import javax.imageio.ImageIO
import okio.FileSystem
import okio.Path.Companion.toPath
import okio.buffer

/**
 * Stamps the focus-override indicator onto a captured PNG: draws a
 * high-contrast outline around the focused component's bounds plus a
 * small text label. Rewritten in place.
 */
object FocusOverlayDesktop {

  fun apply(
    rect: Rectangle,
    outputFile: File,
    focus: FocusOverride,
    fileSystem: FileSystem = systemFileSystem,
  ) {
    // Empty or negative bounds leave the file untouched, and no raw copy is written.
    if (rect.width <= 0 || rect.height <= 0) return

    // Save the pre-overlay PNG next to the output as `<name>.raw.<ext>`.
    // Best-effort — failure to copy doesn't block the overlay.
    val rawSibling = File(outputFile.parentFile, outputFile.nameWithoutExtension + ".raw.${outputFile.extension}")
    // This runs before the read, so for shot.png, shot.raw.png holds the image without the
    // overlay.
    runCatching { outputFile.copyTo(rawSibling, overwrite = true) }

    // Read PNG, draw overlay, write back, using [fileSystem] for the
    // source/sink.
    val pre: BufferedImage =
      runCatching {
          // Any read or decode failure ends the call without drawing; ImageIO.read returning null
          // for an unrecognised format does the same.
          val bytes = fileSystem.source(outputFile.path.toPath()).buffer().use { it.readByteArray() }
          ImageIO.read(ByteArrayInputStream(bytes))
        }
        .getOrNull() ?: return

    val g = pre.createGraphics()
    try {
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)

      // 1. Outline rectangle in a saturated colour with a thick stroke.
      g.color = Color(0xFF, 0x40, 0x40, 0xFF)
      g.stroke = BasicStroke(3f)
      g.drawRect(rect.x, rect.y, rect.width, rect.height)

      // 2. Tiny text label above the rectangle, clamped to the top edge.
      val label = labelOf(focus)
      g.font = Font(Font.SANS_SERIF, Font.BOLD, 16)
      val fm = g.fontMetrics
      val tw = fm.stringWidth(label)
      val th = fm.height
      val labelX = rect.x
      // With th = 19 and rect.y = 10, the label would start at -13, so it is pinned at 0 and
      // overlaps the outline.
      val labelY = (rect.y - th - 4).coerceAtLeast(0)
      g.color = Color(0xFF, 0x40, 0x40, 0xE0)
      // The background is 12 px wider and 4 px taller than the text, giving 6 px padding on each
      // side.
      g.fillRoundRect(labelX, labelY, tw + 12, th + 4, 8, 8)
      g.color = Color.WHITE
      g.drawString(label, labelX + 6, labelY + th - 4)
    } finally {
      g.dispose()
    }

    // Write failures are ignored, so a failed stamp is not reported to the caller.
    runCatching {
      fileSystem.sink(outputFile.path.toPath()).buffer().use { ImageIO.write(pre, "png", it.outputStream()) }
    }
  }

  private fun labelOf(focus: FocusOverride): String {
    val dir = focus.direction
    val step = focus.step
    val idx = focus.tabIndex
    return when {
      // For example "step 2 • Next". A direction without a step falls through to the tab index.
      dir != null && step != null -> "step $step • ${dir.name}"
      idx != null -> "index $idx"
      else -> "focus"
    }
  }
}
