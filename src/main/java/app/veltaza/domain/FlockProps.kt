package app.veltaza.domain

/**
 * The fields kept per camera.
 */
internal data class FlockProps(
    val osmId: Long,
    val osmType: String,
    val brand: String,
    val operatorName: String,
    /** `direction` tag. */
    val direction: String,
    /** `camera:direction` tag. */
    val cameraDirection: String,
    /** Parsed directions in degrees. */
    val directions: List<Int>,
    val explicitKind: String,
    val highway: String,
    /** The `enforcement` tag. */
    val enforcement: String,
    val surveillance: String,
    val osmTimestamp: String,
    val checkDate: String,
    val mountType: String,
    val surveillanceZone: String,
)
