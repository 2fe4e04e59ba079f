/*
 * Builds a share intent that sends a freshly written sit export file as a content URI.
 */
package app.veltaza.ui

import android.content.ClipData
import android.content.Intent
import androidx.core.content.FileProvider
import app.veltaza.domain.SitExport

internal suspend fun buildSitExportIntent(model: VeltazaViewModel): Intent {
    val kind = model._sitExportKind.value
    val (file, s) = model.writeSitExport(kind)
    val uri = FileProvider.getUriForFile(model.app, model.app.packageName + ".files", file)
    return Intent(Intent.ACTION_SEND).apply {
        type = SitExport.mime(kind)
        // The URI goes in clipData as well as EXTRA_STREAM so that the read-permission flag covers
        // it for the receiving app.
        clipData = ClipData.newRawUri("sit-export", uri)
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_SUBJECT, SitExport.subject(kind, s))
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
