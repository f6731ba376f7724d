package ee.alnera.composeai.daemon.protocol

/** Per-request overrides the daemon hands to each data extension's planner. */
data class PreviewOverrides(
    /** Focus to drive inside the rendered preview; null leaves focus alone. */
    val focus: FocusOverride? = null,
)

/**
 * Where focus should be driven before capture: either [step] moves in [direction], or focus on the
 * focusable at [tabIndex] (0-based, in Tab order). A data class, so equal overrides compare equal.
 */
data class FocusOverride(
    val direction: FocusDirection? = null,
    val step: Int? = null,
    val tabIndex: Int? = null,
    /** Whether entering the content already focuses its first item; Compose Desktop's Enter does not. */
    val enterPlacesFocus: Boolean = false,
)

/** Focus moves a [FocusOverride] can ask for. */
enum class FocusDirection { Next, Previous, Up, Down, Left, Right }

/** Identifies a data extension, e.g. `compose/focus`. */
@JvmInline
value class DataExtensionId(val value: String)
