package app.veltaza.domain

/**
 * What the family check found for the radio open on the detail screen: its [verdict], which the
 * detail screen's family card shows once the family log has loaded, the on-air id the family
 * shares ([shared], a rule's short label; empty when the radio has none) and how many distinct
 * radios share it, the open one included ([radios]).
 */
data class SignatureFamilyHint(val verdict: FamilyVerdict, val shared: String = "", val radios: Int = 1)
