package app.veltaza.ui

import app.veltaza.data.AppUpdateInstall
import app.veltaza.domain.AppUpdateNote

import java.io.File

/** Checks for a previously downloaded release without performing network IO. */
internal class CachedUpdateLookup(
    private val viewModel: VeltazaViewModel,
    private val note: AppUpdateNote,
) {
    /**
     * Null when nothing is downloaded or when the file isn't trusted for this note's version code
     * and name.
     */
    fun find(): File? =
        viewModel.downloadedApk?.takeIf { file ->
            AppUpdateInstall.trusted(
                viewModel.app, file, note.versionCode, note.versionName,
            )
        }
}
