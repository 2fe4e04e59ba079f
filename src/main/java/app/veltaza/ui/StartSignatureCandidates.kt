package app.veltaza.ui

import androidx.lifecycle.viewModelScope
import app.veltaza.ui.screen.CandidatesState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Reads every radio of the log, with the reading's progress on the candidates screen, and sorts the
 * unmatched ones into signature candidates. A new start cancels a search still running.
 */
fun VeltazaViewModel.startSignatureCandidates() {
    candidatesJob?.cancel()
    _candidates.value = CandidatesState(loading = true)
    candidatesJob = viewModelScope.launch {
        _candidates.value = try {
            val radios = app.logs.readRadios { read, total -> publishReadProgress(read, total) }
            CandidatesState(report = analyzeSignatureCandidates(radios))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CandidatesState(error = e.message ?: e.toString())
        }
    }
}
