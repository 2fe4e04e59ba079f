/*
 * Adapts a FlockIndex into a three-Double function value; each invoke passes its arguments
 * unchanged, in order, to near.
 */
package app.veltaza

import app.veltaza.domain.FlockCamera
import app.veltaza.domain.FlockIndex

internal class FlockIndexNearFunction(private val receiver: FlockIndex) : (Double, Double, Double) -> List<FlockCamera> {
    override fun invoke(p1: Double, p2: Double, p3: Double): List<FlockCamera> {
        return receiver.near(p1, p2, p3)
    }
}
