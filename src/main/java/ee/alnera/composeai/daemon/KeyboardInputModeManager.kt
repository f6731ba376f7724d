package ee.alnera.composeai.daemon

import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.InputModeManager

/** A compact implementation seam for declaring the produced graphics subtree as keyboard-driven. */
object KeyboardInputModeManager : InputModeManager {
    /**
     * Fixed value; it never changes after construction.
     */
    override val inputMode: InputMode = InputMode.Keyboard

    /**
     * Every mode change request is refused, so the mode stays Keyboard.
     */
    override fun requestInputMode(inputMode: InputMode): Boolean = false
}
