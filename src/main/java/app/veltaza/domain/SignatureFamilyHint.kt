package app.veltaza.domain

/**
 * What the family check found for the radio open on the detail screen: its [verdict], which the
 * detail screen's family card shows once the family log has loaded.
 */
data class SignatureFamilyHint(val verdict: FamilyVerdict)
