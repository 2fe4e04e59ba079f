/*
 * Downloads an APK into the app cache directory and keeps it only if it is trusted for the note's
 * version code and name. A stale token or an untrusted download yields null.
 */
package app.veltaza.ui

import app.veltaza.data.AppUpdateClient
import app.veltaza.data.AppUpdateInstall
import app.veltaza.domain.AppUpdateNote

import java.io.File

/** Downloads a release and accepts it only if it is trusted for the offered version. */
internal class DownloadedUpdateFetch(
    private val viewModel: VeltazaViewModel,
    private val token: Int,
    private val note: AppUpdateNote,
) {
    fun fetch(): File? {
        val file = AppUpdateClient.downloadApk(
            viewModel.app.cacheDir, userAgent = viewModel.updateUserAgent(),
        ) { token == viewModel.appUpdateToken }
        if (token != viewModel.appUpdateToken) return null
        val trusted = file?.takeIf { downloaded ->
            AppUpdateInstall.trusted(
                viewModel.app, downloaded, note.versionCode, note.versionName,
            )
        }
        // An untrusted download is deleted from the cache instead of being returned.
        if (trusted == null) file?.delete()
        return trusted
    }
}
