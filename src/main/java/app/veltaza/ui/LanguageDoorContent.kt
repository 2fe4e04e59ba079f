package app.veltaza.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.veltaza.ui.screen.LanguageDoor
import app.veltaza.ui.screen.LanguageOverlays

/**
 * The first-run door in place of the app, while the phone's language has no bundled pack: Import
 * picks a pack file, whose preview shows over the door until it is used or cancelled; English
 * closes the door for good.
 */
@Composable
internal fun LanguageDoorContent(vm: VeltazaViewModel, state: LanguageUiState) {
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let(vm::importLanguage) }
    Surface(Modifier.fillMaxSize()) {
        Box(Modifier.safeDrawingPadding()) {
            LanguageDoor(
                onImport = { pick.launch(arrayOf("application/json", "text/plain", "*/*")) },
                onEnglish = remember(vm) { DismissLanguageDoorAction(vm) },
            )
        }
    }
    LanguageOverlays(
        state, vm::confirmLanguageImport, vm::cancelLanguageImport, vm::startLanguageReportShare,
        vm::dismissLanguageError, vm::dismissLanguageAi,
    )
}
