/*
 * Stands in for the preview daemon, the host that loads this library and is not part of it: it
 * plans the focus extension from a request, renders sample preview content offscreen inside it,
 * captures PNGs and stamps the focus overlay on them.
 */
package ee.alnera.composeai.daemon.example

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import ee.alnera.composeai.daemon.FocusController
import ee.alnera.composeai.daemon.FocusOverlayDesktop
import ee.alnera.composeai.daemon.FocusPreviewOverrideExtension
import ee.alnera.composeai.daemon.protocol.FocusDirection
import ee.alnera.composeai.daemon.protocol.FocusOverride
import ee.alnera.composeai.daemon.protocol.PreviewOverrides
import ee.alnera.composeai.data.render.extensions.compose.AroundComposableExtension
import java.awt.Rectangle
import java.io.File
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image

/**
 * Usage: `OUT.png [OVERRIDE...]`, each override `tabIndex=N` or `DIRECTION:STEP` (e.g. `Down:1`).
 * The first override seeds the planned extension and is captured to OUT.png; each later one is
 * applied with [FocusController.set] and captured to OUT-2.png, OUT-3.png and so on.
 */
fun main(args: Array<String>) {
    // args[0] is required, so an empty argument list throws before anything renders.
    val out = File(args[0])
    val overrides = args.drop(1).map(::parseOverride)
    val focused = FocusedItem()
    // Only the first override seeds the plan. With none, focus is null, no extension is planned,
    // and the grid renders bare.
    PreviewRender(PreviewOverrides(focus = overrides.firstOrNull())) { SampleGrid(focused) }.use { render ->
        if (overrides.isEmpty()) render.capture(out)
        overrides.forEachIndexed { i, focus ->
            if (i > 0) FocusController.set(focus)
            // The first capture goes to OUT itself and later ones get a numbered suffix, for
            // example shot.png, then shot-2.png and shot-3.png.
            val file = if (i == 0) out else File(out.parentFile, "${out.nameWithoutExtension}-${i + 1}.${out.extension}")
            render.capture(file)
            // Bounds are in root coordinates, and with density 1 dp equals pixels, so they line up
            // with the PNG.
            val b = focused.bounds
            // Float bounds are truncated to whole pixels for the AWT rectangle.
            FocusOverlayDesktop.apply(Rectangle(b.left.toInt(), b.top.toInt(), b.width.toInt(), b.height.toInt()), file, focus)
            println("$file: item ${focused.index} focused")
        }
    }
    // Resets FocusController so a later session in the same process starts without this run's
    // state.
    FocusController.resetForNewSession()
}

/** Reads `tabIndex=N` or `DIRECTION:STEP`. */
fun parseOverride(arg: String): FocusOverride =
    if (arg.startsWith("tabIndex=")) FocusOverride(tabIndex = arg.substringAfter('=').toInt())
    else FocusOverride(direction = FocusDirection.valueOf(arg.substringBefore(':')), step = arg.substringAfter(':').toInt())

/** Renders [content] offscreen inside the extension planned for [overrides], as the daemon does. */
class PreviewRender(overrides: PreviewOverrides, content: @Composable () -> Unit) : AutoCloseable {
    // plan returns null when the overrides carry no focus. The nullable cast keeps that null and
    // otherwise expects an AroundComposableExtension.
    private val planned = FocusPreviewOverrideExtension().plan(overrides) as AroundComposableExtension?
    private val scene = ImageComposeScene(352, 240, Density(1f)) {
        // With a planned extension the content renders inside its AroundComposable; without one it
        // renders directly.
        if (planned != null) planned.AroundComposable(content) else content()
    }
    // The scene clock in nanoseconds. It only grows, so each settle continues from where the last
    // one stopped.
    private var nanos = 0L

    /** Renders frames spanning [FocusController.SETTLE_MS] and returns the last one. */
    fun settle(): Image {
        // Converts the settle window from milliseconds to nanoseconds. The window must be
        // positive, or no frame renders and reading image throws.
        val end = nanos + FocusController.SETTLE_MS * 1_000_000
        lateinit var image: Image
        while (nanos < end) {
            // Advances one 16 ms frame. A 100 ms window would render 7 frames, ending 112 ms past
            // the start.
            nanos += 16_000_000
            image = scene.render(nanos)
        }
        return image
    }

    /** Settles, then writes the frame to [file] as a PNG. */
    fun capture(file: File) = file.writeBytes(settle().encodeToData(EncodedImageFormat.PNG)!!.bytes)

    // Closing the scene disposes the composition, including the planned extension's content.
    override fun close() = scene.close()
}

/** The sample's focused item, as its index in Tab order and its bounds in the image. */
class FocusedItem {
    /**
     * Stays -1 until some item reports focus.
     */
    var index = -1
    /**
     * Stays Rect.Zero until some item reports focus.
     */
    var bounds = Rect.Zero
}

/** Sample preview: a 3 × 3 grid of labelled focusable items, so every direction leads somewhere. */
@Composable
fun SampleGrid(focused: FocusedItem) {
    // The 32 dp padding and 16 dp gaps place item (row, col) at x 32 + 96·col and y 32 + 64·row,
    // so item 4 sits at (128, 96). The grid is 336 × 240, which fits the 352 × 240 scene.
    Column(Modifier.padding(32.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        repeat(3) { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // row * 3 + col numbers the items left to right, top to bottom, which is the order
                // the tests expect from tabIndex.
                repeat(3) { col -> Item(row * 3 + col, focused) }
            }
        }
    }
}

@Composable
private fun Item(index: Int, focused: FocusedItem) {
    // Local state drives the colour swap, because writing to the shared FocusedItem does not
    // trigger recomposition.
    var isFocused by remember { mutableStateOf(false) }
    // The latest layout coordinates, read when focus arrives so the item's bounds can be reported.
    var coordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // onFocusChanged comes before focusable, because a focus observer must precede the focus
    // target it reports on.
    Box(
        Modifier.size(80.dp, 48.dp)
            .onGloballyPositioned { coordinates = it }
            .onFocusChanged {
                isFocused = it.isFocused
                // Records this item's index and root bounds in the shared FocusedItem, which main
                // and the tests read after settling.
                if (it.isFocused) focused.apply { this.index = index; bounds = coordinates!!.boundsInRoot() }
            }
            .background(if (isFocused) Color(0xFF1E4FD8) else Color(0xFFE0E0E0))
            .focusable(),
        contentAlignment = Alignment.Center,
    ) {
        // The text colour flips with the background so the label stays readable in both states.
        BasicText("item $index", style = TextStyle(color = if (isFocused) Color.White else Color.Black))
    }
}
