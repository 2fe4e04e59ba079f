/*
 * Finds the open sighting in the list, or falls back to the separately held open sighting, and
 * asks SignatureCandidates to assess its family.
 */
package app.veltaza.ui

import app.veltaza.domain.FamilyVerdict
import app.veltaza.domain.PersistedConfig
import app.veltaza.domain.Sighting
import app.veltaza.domain.SignatureCandidates
import app.veltaza.domain.SignatureFamilyHint

internal fun familyHint(
  openId: String?,
  openSighting: Sighting?,
  sightings: List<Sighting>,
  familyLog: FamilyLogSnap,
  user: PersistedConfig,
): SignatureFamilyHint? {
  if (openId == null) return null
  val selected = sightings.firstOrNull { it.key == openId }
    ?: openSighting?.takeIf { it.key == openId }
    ?: return null
  val hint = SignatureCandidates.assessFamily(selected, sightings, familyLog.radios, user.fleets)
  // A SINGLE verdict is dropped while the family log has not loaded; every other verdict is
  // returned.
  if (!familyLog.loaded && hint.verdict == FamilyVerdict.SINGLE) return null
  return hint
}
