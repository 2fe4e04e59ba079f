package app.veltaza.data

/** How a sender's advertised name is held against a detection rule's prefix. */
enum class SenderMatch {
    STARTS_WITH,
}
