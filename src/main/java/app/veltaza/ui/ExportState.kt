package app.veltaza.ui

import androidx.compose.runtime.State

/** The export state the reports route reads. */
typealias ExportState = ExportUi

/** The export state held by [state]. */
fun exportStateOf(state: State<*>): ExportState = state.value as ExportState

/** Where the compare's text write starts on the export bar, and how much of it the write fills. */
internal const val SIT_COMP_WRITE_FRAC = 0.32f
internal const val SIT_COMP_WRITE_SPAN = 0.66f
