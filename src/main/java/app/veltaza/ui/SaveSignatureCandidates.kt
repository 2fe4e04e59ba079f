/*
 * Builds the JSON on the calling thread, then writes it on the IO dispatcher and records any
 * failure in the candidates state.
 */
package app.veltaza.ui

import android.net.Uri
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Writes the candidates armed by [VeltazaViewModel.armSignatureCandidateSave] to the document the user picked. */
fun VeltazaViewModel.saveSignatureCandidates(uri: Uri) {
    // Without JSON for the armed scope, nothing is written and no error is set.
    val json = signatureCandidatesJson(candidateSaveScope) ?: return
    viewModelScope.launch {
        // A failure's message, or its toString when the message is null, becomes the candidates
        // error.
        runCatching { withContext(Dispatchers.IO) { writeSignatureCandidatesToUri(uri, json) } }
            .onFailure { e -> _candidates.update { it.copy(error = e.message ?: e.toString()) } }
    }
}
