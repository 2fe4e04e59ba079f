/*
 * Runs the install flow for an offered update. It first looks off the main thread for an already
 * downloaded, trusted APK. Otherwise it shows Downloading and fetches one, then presents the file
 * or shows Failed.
 */
package app.veltaza.ui

import app.veltaza.domain.AppUpdateNote
import app.veltaza.domain.AppUpdatePrompt

import java.io.File
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reuses a downloaded APK or downloads one, then presents it for installation. */
internal class InstallOfferedUpdate(
    private val viewModel: VeltazaViewModel,
    private val token: Int,
    private val note: AppUpdateNote,
) {
    suspend fun run() {
        val cached = try {
            withContext(Dispatchers.IO) { CachedUpdateLookup(viewModel, note).find() }
        } catch (cause: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops; any other exception counts as
            // having no file.
            throw cause
        } catch (_: Exception) { null }
        // A changed appUpdateToken means a newer request owns the prompt, so this one returns
        // without touching it.
        if (token != viewModel.appUpdateToken) return
        if (cached != null) {
            viewModel.presentDownloadedUpdate(cached)
            return
        }
        viewModel._appUpdate.value = AppUpdatePrompt.Downloading
        val file = try {
            withContext(Dispatchers.IO) { DownloadedUpdateFetch(viewModel, token, note).fetch() }
        } catch (cause: CancellationException) {
            throw cause
        } catch (_: Exception) { null }
        if (token != viewModel.appUpdateToken) return
        if (file == null) viewModel._appUpdate.value = AppUpdatePrompt.Failed
        else viewModel.presentDownloadedUpdate(file)
    }
}
