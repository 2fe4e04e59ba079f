package app.veltaza.ui.screen

/** Where a line of the detail screen's extra-attention card comes from. */
enum class AttentionKind {
    /** The attention note of a signature the radio matched. */
    SIGNATURE,

    /** The user's own notes on this radio. */
    OBSERVER,
}
