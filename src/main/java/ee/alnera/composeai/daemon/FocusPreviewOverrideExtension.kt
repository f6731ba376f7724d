package ee.alnera.composeai.daemon

import ee.alnera.composeai.daemon.protocol.PreviewOverrides
import ee.alnera.composeai.data.render.extensions.DataExtension
import ee.alnera.composeai.data.render.extensions.PlannedDataExtension

/**
 * Reads the typed [ee.alnera.composeai.daemon.protocol.PreviewOverrides] and, when `overrides.focus`
 * is present, plans a [FocusOverrideExtension] so the render chain wraps the content in the focus seam.
 */
class FocusPreviewOverrideExtension : DataExtension<PreviewOverrides> {
    /**
     * Shares the id of the planned extension, so the planner and the extension it returns report
     * the same id.
     */
    override val id = FocusOverrideExtension.ID

    /**
     * Returns null when the request has no focus override, so nothing is added to the render
     * chain.
     */
    override fun plan(request: PreviewOverrides): PlannedDataExtension? {
        // Pass the typed focus override through as the extension's seed. No focus override -> no
        // extension is planned.
        return request.focus?.let { FocusOverrideExtension(seed = it) }
    }
}
