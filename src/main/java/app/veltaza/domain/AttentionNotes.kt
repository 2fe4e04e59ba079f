package app.veltaza.domain

/**
 * The extra-attention notes a radio carries: for each signature in [fleets] that [sighting]
 * matches and that has an attention note, the signature's name and the note, in catalog order.
 * Empty when no matched signature asks for attention.
 */
fun attentionNotes(sighting: Sighting, fleets: List<Fleet>): List<Pair<String, String>> =
    fleets.filter { it.id in sighting.fleetIds && it.attentionNote.isNotBlank() }
        .map { it.name.ifBlank { it.id } to it.attentionNote.trim() }
