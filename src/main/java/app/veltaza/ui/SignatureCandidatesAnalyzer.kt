package app.veltaza.ui

import app.veltaza.domain.LogRadio
import app.veltaza.domain.SignatureCandidates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * `VeltazaViewModel.analyzeSignatureCandidates` — runs [SignatureCandidates.analyze] over the
 * read radios against the configured fleets, off the main thread on [Dispatchers.IO].
 */
internal suspend fun VeltazaViewModel.analyzeSignatureCandidates(radios: List<LogRadio>) =
    withContext(Dispatchers.IO) { SignatureCandidates.analyze(radios, app.config.fleets) }
