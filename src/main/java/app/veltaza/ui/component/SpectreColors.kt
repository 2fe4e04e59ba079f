package app.veltaza.ui.component

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/** Fill of an unselected tile (a compact chip): the plain surface. */
@Composable
@ReadOnlyComposable
fun spectreTileFill(): Color = MaterialTheme.colorScheme.surface

/** Fill of a selected tile: the section tone, a step off the plain surface. */
@Composable
@ReadOnlyComposable
fun spectreSectionFill(): Color = MaterialTheme.colorScheme.secondaryContainer

/** Edge of an unselected tile: a quiet outline. */
@Composable
@ReadOnlyComposable
fun spectreTileEdge(): Color = MaterialTheme.colorScheme.outlineVariant
