package app.veltaza.ui.component

import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable

/**
 * A Material slider over [valueRange]. [steps] gives that many stops between the ends (0 is
 * continuous); [onValueChangeFinished] runs when the drag or tap ends, for callers that commit
 * only then.
 */
@Composable
fun VeltazaSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    onValueChangeFinished: (() -> Unit)? = null,
    steps: Int = 0,
) {
    Slider(
        value = value,
        onValueChange = onValueChange,
        valueRange = valueRange,
        steps = steps,
        onValueChangeFinished = onValueChangeFinished,
    )
}
