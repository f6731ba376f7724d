/*
 * Drives FocusController through the focus extension around the 3 × 3 SampleGrid and checks which
 * item ends up focused. focusedAfter seeds the first parsed override through PreviewRender, pushes
 * each later one with FocusController.set, and settles frames before reading the FocusedItem the
 * grid updates. Other cases check the input mode the extension exposes and that the seed lasts
 * only as long as the render.
 */
package ee.alnera.composeai.daemon

import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.InputModeManager
import androidx.compose.ui.platform.LocalInputModeManager
import ee.alnera.composeai.daemon.example.FocusedItem
import ee.alnera.composeai.daemon.example.PreviewRender
import ee.alnera.composeai.daemon.example.SampleGrid
import ee.alnera.composeai.daemon.example.parseOverride
import ee.alnera.composeai.daemon.protocol.FocusOverride
import ee.alnera.composeai.daemon.protocol.PreviewOverrides
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/** Renders the sample grid inside the extension as plan() returns it, as the daemon does. */
class FocusOverrideExtensionTest {
    private val focused = FocusedItem()

    /** Seeds the first override, sets each later one, and gives the focused item after each. */
    private fun focusedAfter(vararg args: String): List<Int> {
        val overrides = args.map(::parseOverride)
        return PreviewRender(PreviewOverrides(focus = overrides[0])) { SampleGrid(focused) }.use { render ->
            overrides.mapIndexed { i, focus ->
                if (i > 0) FocusController.set(focus)
                // Renders the full settle window so the focus move has landed before the index is
                // read.
                render.settle()
                focused.index
            }
        }
    }

    @Test
    fun `tab index focuses that item, then moves only forward`() {
        // Tab index 4 and then 6 move forward. Index 2 would go back and is ignored, and repeating
        // 6 changes nothing.
        assertEquals(listOf(4, 6, 6, 6), focusedAfter("tabIndex=4", "tabIndex=6", "tabIndex=2", "tabIndex=6"))
    }

    @Test
    fun `direction enters once, then moves once for each new step`() {
        // Down:1 enters at item 0, and each later step moves once: Down to 3, Right to 4, Next to
        // 5, Previous back to 4, Up to 1, Left to 0.
        assertEquals(
            listOf(0, 3, 4, 5, 4, 1, 0),
            focusedAfter("Down:1", "Down:2", "Right:3", "Next:4", "Previous:5", "Up:6", "Left:7"),
        )
    }

    @Test
    fun `content sees keyboard input mode, which refuses changes`() {
        var manager: InputModeManager? = null
        // The content only records the manager, so no grid is needed here.
        PreviewRender(PreviewOverrides(focus = FocusOverride(tabIndex = 0))) {
            manager = LocalInputModeManager.current
        }.use { it.settle() }
        assertEquals(InputMode.Keyboard, manager!!.inputMode)
        assertFalse(manager!!.requestInputMode(InputMode.Touch))
        assertEquals(InputMode.Keyboard, manager!!.inputMode)
    }

    @Test
    fun `seed is active while the preview lives and cleared when it closes`() {
        val seed = FocusOverride(tabIndex = 3)
        PreviewRender(PreviewOverrides(focus = seed)) {}.use {
            it.settle()
            assertEquals(seed, FocusController.current())
            assertEquals(seed, FocusController.activeFocus.value)
        }
        // Once the render closes, the controller holds no override, so a later render does not
        // inherit this seed.
        assertNull(FocusController.current())
    }
}
