package app.veltaza.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

/** Day scheme: light, on cool grey surfaces, with the app's teal and amber. */
private val DayColors = lightColorScheme(
    primary = Color(0xFF0E7490),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFCFF3FA),
    onPrimaryContainer = Color(0xFF0B1F2A),
    secondary = Color(0xFF3D5A66),
    secondaryContainer = Color(0xFFD8E6EC),
    onSecondaryContainer = Color(0xFF0B1F2A),
    tertiary = Color(0xFFB45309),
    background = Color(0xFFF7FAFB),
    surface = Color(0xFFF7FAFB),
    surfaceVariant = Color(0xFFDCE5E9),
    onSurfaceVariant = Color(0xFF41525A),
    surfaceContainerLowest = Color.White,
    surfaceContainerLow = Color(0xFFF1F5F7),
    surfaceContainer = Color(0xFFEBF1F3),
    surfaceContainerHigh = Color(0xFFE5ECEF),
    surfaceContainerHighest = Color(0xFFDFE7EA),
    outline = Color(0xFF71828A),
    outlineVariant = Color(0xFFC0CDD3),
)

/** Night scheme: red on black, every role a shade of red so nothing breaks dark adaptation. */
private val NightColors = darkColorScheme(
    primary = Color(0xFFFF4040),
    onPrimary = Color.Black,
    primaryContainer = Color(0xFF4A0808),
    onPrimaryContainer = Color(0xFFFF8080),
    secondary = Color(0xFFD03030),
    onSecondary = Color.Black,
    secondaryContainer = Color(0xFF3A0606),
    onSecondaryContainer = Color(0xFFFF8080),
    tertiary = Color(0xFFE04848),
    onTertiary = Color.Black,
    background = Color.Black,
    onBackground = Color(0xFFFF5050),
    surface = Color.Black,
    onSurface = Color(0xFFFF5050),
    surfaceVariant = Color(0xFF1E0404),
    onSurfaceVariant = Color(0xFFC03434),
    surfaceTint = Color(0xFFFF4040),
    surfaceContainerLowest = Color.Black,
    surfaceContainerLow = Color(0xFF0C0202),
    surfaceContainer = Color(0xFF120303),
    surfaceContainerHigh = Color(0xFF180404),
    surfaceContainerHighest = Color(0xFF200505),
    outline = Color(0xFF8A2424),
    outlineVariant = Color(0xFF3D0C0C),
    error = Color(0xFFFF7070),
    onError = Color.Black,
    tertiaryContainer = Color(0xFF3A0606),
    onTertiaryContainer = Color(0xFFFF8080),
    errorContainer = Color(0xFF4A0808),
    onErrorContainer = Color(0xFFFF8080),
    inverseSurface = Color(0xFF4A0808),
    inverseOnSurface = Color(0xFFFF8080),
    inversePrimary = Color(0xFFFF4040),
)

/**
 * The app's Material 3 theme. [nightMode] (Settings › Appearance, or the phone's dark mode when
 * night follows the phone) swaps the light day scheme for the red-on-black night one, and is
 * handed to [LocalNightMode] so colours outside the scheme follow through [nightIf].
 */
@Composable
fun VeltazaTheme(
    nightMode: Boolean = false,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalNightMode provides nightMode) {
        MaterialTheme(
            colorScheme = if (nightMode) NightColors else DayColors,
            content = content,
        )
    }
}
