/*
 * Translates each protocol FocusDirection into the Compose FocusDirection of the same name, one to
 * one.
 */
package ee.alnera.composeai.daemon

import ee.alnera.composeai.daemon.protocol.FocusDirection
import androidx.compose.ui.focus.FocusDirection as ComposeFocusDirection

/**
 * With no else branch, a new protocol direction stops this from compiling until it is mapped here.
 */
internal fun FocusDirection.toCompose(): ComposeFocusDirection =
  when (this) {
    FocusDirection.Next -> ComposeFocusDirection.Next
    FocusDirection.Previous -> ComposeFocusDirection.Previous
    FocusDirection.Up -> ComposeFocusDirection.Up
    FocusDirection.Down -> ComposeFocusDirection.Down
    FocusDirection.Left -> ComposeFocusDirection.Left
    FocusDirection.Right -> ComposeFocusDirection.Right
  }
