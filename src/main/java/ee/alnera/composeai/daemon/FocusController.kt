package ee.alnera.composeai.daemon

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import ee.alnera.composeai.daemon.protocol.FocusOverride

/**
 * Holder for the currently-active [FocusOverride].
 *
 * Backed by `mutableStateOf` so writes don't require locking — Compose's
 * snapshot system handles the synchronisation for readers.
 */
object FocusController {
  /**
   * Starts as null, so no override is active until set is called with a value.
   */
  private val state: MutableState<FocusOverride?> = mutableStateOf(null)

  /**
   * Reactive snapshot of the active override. Read this from a Compose
   * scope (`by activeFocus`).
   */
  val activeFocus: State<FocusOverride?>
    get() = state

  /** Replace the active override. Pass null to clear. */
  fun set(override: FocusOverride?) {
    // Compose scopes reading activeFocus recompose after this write, and current() returns the new
    // value from then on.
    state.value = override
  }

  /** Read the active override without subscribing. */
  fun current(): FocusOverride? = state.value

  /** Clears the active override so a new session starts with a clean slate. */
  fun resetForNewSession() {
    state.value = null
  }

  /** Delay in milliseconds between forcing focus and capturing the snapshot. */
  const val SETTLE_MS: Long = 250L
}
