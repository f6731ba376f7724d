/*
 * Checks that planning yields the compose/focus extension when the overrides carry a focus, and
 * null when they carry none.
 */
package ee.alnera.composeai.daemon

import ee.alnera.composeai.daemon.protocol.DataExtensionId
import ee.alnera.composeai.daemon.protocol.FocusOverride
import ee.alnera.composeai.daemon.protocol.PreviewOverrides
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FocusPreviewOverrideExtensionTest {
    @Test
    fun `plans the focus extension only when focus is set`() {
        val planned = FocusPreviewOverrideExtension().plan(PreviewOverrides(focus = FocusOverride(tabIndex = 1)))
        assertTrue(planned is FocusOverrideExtension)
        assertEquals(DataExtensionId("compose/focus"), planned!!.id)
        // The default PreviewOverrides has no focus, so nothing is planned.
        assertNull(FocusPreviewOverrideExtension().plan(PreviewOverrides()))
    }
}
