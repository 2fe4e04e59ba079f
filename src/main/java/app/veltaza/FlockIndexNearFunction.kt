package app.veltaza

import app.veltaza.domain.FlockCamera
import app.veltaza.domain.FlockIndex

/**
 * The receiver must be a FlockIndex, or invoke throws a ClassCastException.
 */
internal class FlockIndexNearFunction(private val receiver: Any) : (Double, Double, Double) -> List<FlockCamera> {
    /**
     * The arguments are passed to near unchanged and in order.
     */
    override fun invoke(p1: Double, p2: Double, p3: Double): List<FlockCamera> {
        return (receiver as FlockIndex).near(p1, p2, p3)
    }
}
