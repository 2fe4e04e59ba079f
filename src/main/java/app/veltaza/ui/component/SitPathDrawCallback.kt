/*
 * Packages every input of the sit-path layer into an object that is itself a (DrawScope) -> Unit,
 * so it can be passed wherever a draw lambda is expected. Each input is fixed when the object is
 * built. invoke forwards all of them, plus the scope, to drawSitPathLayer, so any change of input
 * needs a new instance. The instance holds no state of its own beyond those values.
 */
package app.veltaza.ui.component

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.VectorPainter
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle

import app.veltaza.domain.FlockIndex
import app.veltaza.domain.SitPathPlot

// Draw callback of the sit-path canvas; everything the layer paints is captured up front.
internal class SitPathDrawCallback(
    val layout: SitPathPlot.Layout,
    val gesture: LiveGesture,
    val motion: CourseMotion,
    val points: List<*>,
    val flockIndex: FlockIndex,
    val cluster: SitPathPlot.Cluster,
    val clusterColor: Long,
    val textMeasurer: TextMeasurer,
    val labelStyle: TextStyle,
    val labelColor: Long,
    val onDrawn: () -> Unit,
    val showLabels: Boolean,
    val frame: PathFrame,
    val overlays: List<*>,
    val model: SitPathPlot.Model,
    val trackPath: Path,
    val outlinePath: Path,
    val prepared: SitPathPlot.Prepared,
    val cameraIcon: VectorPainter,
    val cameraStamp: CameraStamp,
    val showCameras: Boolean,
    val stampStyle: TextStyle,
    val showStamps: Boolean,
    val stamps: List<*>,
    val stampColor: Long,
    val showTiles: Boolean,
    val tiles: Map<*, *>,
    val tileColor: Long,
    val frameState: MutableState<*>,
    val stampState: MutableState<*>,
    val tileState: MutableState<*>
) : (DrawScope) -> Unit {

    /**
     * The arguments are positional and end with the scope, so any change to drawSitPathLayer's
     * parameter order must be matched here.
     */
    override fun invoke(scope: DrawScope) {
        drawSitPathLayer(
            layout, gesture, motion, points, flockIndex, cluster, clusterColor, textMeasurer, labelStyle,
            labelColor, onDrawn, showLabels, frame, overlays, model, trackPath, outlinePath, prepared,
            cameraIcon, cameraStamp, showCameras, stampStyle, showStamps, stamps, stampColor, showTiles,
            tiles, tileColor, frameState, stampState, tileState, scope
        )
    }
}
