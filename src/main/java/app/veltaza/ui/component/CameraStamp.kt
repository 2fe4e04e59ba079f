/*
 * Pairs a list of stamp shapes with a list of stamp labels.
 */
package app.veltaza.ui.component

class CameraStamp(
    val shapes: List<StampShape>,
    val labels: List<StampLabel>,
)
