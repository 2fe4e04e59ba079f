package app.veltaza.ui.screen

import androidx.compose.ui.graphics.Color
import app.veltaza.domain.ClassSlice
import app.veltaza.domain.Palette
import app.veltaza.ui.VeltazaViewModel

/** The unmatched class's grey. */
private val NO_CLASS = Color(0xFF8A97A0)

/** A class row's colour: that of its first signature, or grey for the unmatched radios and an empty class. */
internal fun accent(slice: ClassSlice, vm: VeltazaViewModel): Color =
    slice.signatures.firstOrNull()?.let { Color(Palette.color(vm.fleetColor(it.fleetId))) } ?: NO_CLASS
