/*
 * Defines how the render chain is planned. An extension has a fixed id, and its plan turns one
 * request into at most one planned extension. That planned extension carries constraints giving
 * the phase it runs in and the capabilities it requires.
 */
package ee.alnera.composeai.data.render.extensions

import ee.alnera.composeai.daemon.protocol.DataExtensionId

/** Plans an extension of the render chain from a request of type [T]. */
interface DataExtension<T> {
    /**
     * Fixed for the extension. The focus extension uses compose/focus and gives the same id to
     * what it plans.
     */
    val id: DataExtensionId

    /** The extension to add to the render chain for [request], or null to add nothing. */
    fun plan(request: T): PlannedDataExtension?
}

/** An extension planned for one render. */
interface PlannedDataExtension {
    val id: DataExtensionId
    /**
     * Tells the host where in the chain the planned extension runs and what it requires.
     */
    val constraints: DataExtensionConstraints
}

/** A capability an extension requires, e.g. `compose/focus`. */
@JvmInline
value class DataExtensionCapability(val value: String)

/** Where in the render chain an extension runs, and what it requires. */
data class DataExtensionConstraints(
    val handoffScope: DataExtensionPhase,
    val requires: Set<DataExtensionCapability>,
)

/** Phases of the render chain. */
enum class DataExtensionPhase {
    /** Wraps the whole preview, outside the content's own environment. */
    OuterEnvironment,
}
