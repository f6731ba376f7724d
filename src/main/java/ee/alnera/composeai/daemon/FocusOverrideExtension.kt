package ee.alnera.composeai.daemon

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInputModeManager

import ee.alnera.composeai.daemon.protocol.DataExtensionId
import ee.alnera.composeai.daemon.protocol.FocusOverride
import ee.alnera.composeai.data.render.extensions.DataExtensionCapability
import ee.alnera.composeai.data.render.extensions.DataExtensionConstraints
import ee.alnera.composeai.data.render.extensions.DataExtensionPhase
import ee.alnera.composeai.data.render.extensions.compose.AroundComposableExtension

/**
 * An `AroundComposableExtension` at [DataExtensionPhase.OuterEnvironment] that drives focus from the
 * "active focus" published through [FocusController].
 *
 * When constructed with a [seed], the override is published to [FocusController] for the lifetime of
 * this composition and cleared again on dispose. The content is wrapped in a
 * `CompositionLocalProvider` that reports keyboard input mode, and each change of the active override
 * moves focus through the current `LocalFocusManager`.
 *
 * Instances are planned by `FocusPreviewOverrideExtension` from `PreviewOverrides.focus`.
 */
internal class FocusOverrideExtension(private val seed: FocusOverride? = null) :
    AroundComposableExtension(ID, DataExtensionConstraints(handoffScope = DataExtensionPhase.OuterEnvironment, requires = setOf(DataExtensionCapability("compose/focus")))) {

    @Composable
    override fun AroundComposable(content: @Composable () -> Unit) {
        // Publish the seeded override for this render and clear it again when the composition is
        // disposed, so a later render without a focus override does not inherit it.
        if (seed != null) {
            // Keyed on the seed, so a new seed first runs the old onDispose (clearing) and then
            // publishes the new one.
            DisposableEffect(seed) {
                FocusController.set(seed)
                onDispose { FocusController.set(null) }
            }
        }
        // Content sees keyboard input mode from this provider, whatever mode the host reports.
        CompositionLocalProvider(LocalInputModeManager provides KeyboardInputModeManager) {
            val focusManager = LocalFocusManager.current
            val active = FocusController.activeFocus
            // Tab index focus was last moved to; -1 until the first indexed override is applied.
            val lastIndex = remember { mutableIntStateOf(-1) }
            val entered = remember { mutableStateOf(false) }
            // Re-run whenever the active override changes.
            val override = active.value
            // Keys compare by equality, so an override equal to the previous one does not repeat
            // the moves.
            LaunchedEffect(override) {
                // The effect starts before the content's first layout, when no focusable is placed
                // and every move fails; two frames let it be placed.
                repeat(2) { withFrameNanos {} }
                // A null override moves nothing and keeps the entered flag and last index as they
                // are.
                val focus = active.value ?: return@LaunchedEffect
                val direction = focus.direction
                val tabIndex = focus.tabIndex
                if (direction != null) {
                    // Enter the focusable subtree once before the first directional move.
                    if (!entered.value) {
                        focusManager.moveFocus(FocusDirection.Enter)
                        entered.value = true
                    }
                    focusManager.moveFocus(direction.toCompose())
                } else if (tabIndex != null) {
                    // Indexed form of Tab: on the first indexed override, enter and take `tabIndex`
                    // `Next` steps (one more if entering does not itself place focus). Later overrides
                    // with a higher index only issue the delta; lower or equal indices move nothing.
                    if (lastIndex.intValue < 0) {
                        focusManager.moveFocus(FocusDirection.Enter)
                        // Example: tabIndex 2 gives Enter plus 2 Next moves when entering places
                        // focus, or Enter plus 3 when it does not.
                        repeat(if (focus.enterPlacesFocus) tabIndex else tabIndex + 1) {
                            focusManager.moveFocus(FocusDirection.Next)
                        }
                    } else if (tabIndex > lastIndex.intValue) {
                        // Example: last index 1 and tabIndex 4 issue 3 Next moves.
                        repeat(tabIndex - lastIndex.intValue) { focusManager.moveFocus(FocusDirection.Next) }
                    }
                    lastIndex.intValue = maxOf(lastIndex.intValue, tabIndex)
                }
            }
            content()
        }
    }

    companion object {
        // Id of the focus-override extension; `FocusPreviewOverrideExtension` reports the same id.
        val ID: DataExtensionId = DataExtensionId("compose/focus")
    }
}
