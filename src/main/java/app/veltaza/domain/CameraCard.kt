package app.veltaza.domain

/** One group of cameras: its kind key, how many there are, the brand and the facing. */
data class CameraCard(
    val kindKey: String,
    val count: Int,
    val brand: String,
    val facing: String,
)
