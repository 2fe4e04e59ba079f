package app.veltaza.ui.screen

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.veltaza.domain.ClassSlice
import app.veltaza.domain.Palette
import app.veltaza.ui.VeltazaViewModel

/** A class row's colour: its first signature's, or the outline colour when no signature has radios. */
@Composable
internal fun accent(slice: ClassSlice, vm: VeltazaViewModel): Color =
    slice.signatures.firstOrNull()?.let { Color(Palette.color(vm.fleetColor(it.fleetId))) } ?: MaterialTheme.colorScheme.outline
