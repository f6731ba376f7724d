package ee.alnera.composeai.data.render.extensions.compose

import androidx.compose.runtime.Composable
import ee.alnera.composeai.daemon.protocol.DataExtensionId
import ee.alnera.composeai.data.render.extensions.DataExtensionConstraints
import ee.alnera.composeai.data.render.extensions.PlannedDataExtension

/** A planned extension that the host renders around the preview composable. */
abstract class AroundComposableExtension(
    override val id: DataExtensionId,
    override val constraints: DataExtensionConstraints,
) : PlannedDataExtension {
    /** Renders [content], the preview, inside this extension. */
    @Composable
    abstract fun AroundComposable(content: @Composable () -> Unit)
}
