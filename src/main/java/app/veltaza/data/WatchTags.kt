package app.veltaza.data

/** What a watched protocol frame tells: PROTO_SEEN_INDEX_MFG, a manufacturer frame marking a tag seen away from its owner. */
enum class WatchTags {
    PROTO_SEEN_INDEX_MFG,
}
