package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import kotlin.Pair

/**
 * Column content that renders SignatureNotesCard for the given note pairs. The list is fixed at
 * construction and passed through as is.
 */
internal class SignatureNotesLambda(private val notes: List<Pair<String, String>>) :
    Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        // The card is skipped only when (p3 and 17) equals 16 and the composer allows skipping.
        // Otherwise it is drawn again.
        if (p3 and 17 xor 16 != 0 || !p2.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    320770412,
                    p3,
                    -1,
                    "app.veltaza.ui.screen.DeviceDetailScreen.<anonymous>.<anonymous>.<anonymous> (DeviceDetailScreen.kt:279)"
                )
            }
            SignatureNotesCard(notes, p2, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            p2.skipToGroupEnd()
        }
    }
}
