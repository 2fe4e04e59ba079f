package app.veltaza.ui

import android.content.ClipData
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import app.veltaza.domain.LanguageText
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shares the candidates' JSON (all for a null [scope], else that one) as a file from the app's
 * cache, through the share sheet.
 */
fun VeltazaViewModel.shareSignatureCandidates(scope: String?) {
    val json = signatureCandidatesJson(scope) ?: return
    viewModelScope.launch {
        runCatching {
            val file = File(app.cacheDir, "candidates/${suggestedSignatureCandidateName(scope)}")
            withContext(Dispatchers.IO) {
                file.parentFile?.mkdirs()
                writeSignatureCandidatesFile(file, json)
            }
            val uri = FileProvider.getUriForFile(app, "${app.packageName}.files", file)
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "application/json"
                // The read grant covers the clip, not the extra alone.
                clipData = ClipData.newRawUri("candidates", uri)
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, LanguageText.text("candidates.export.subject"))
                putExtra(Intent.EXTRA_TEXT, LanguageText.text("candidates.export.note"))
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            app.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.onFailure { e -> _candidates.update { it.copy(error = e.message ?: e.toString()) } }
    }
}
