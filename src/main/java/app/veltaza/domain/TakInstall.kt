/*
 * Manages a four-character install tag kept in PersistedConfig and the names derived from it.
 * ensure normalises or creates the tag, and clean is the gate every other method passes the tag
 * through. An invalid tag makes the uid builders fall back to untagged forms and makes phoneScoped
 * and viaLine report nothing. Callsigns prefer a stored name and fall back to the tag.
 */
package app.veltaza.domain

import java.util.Locale
import java.util.Random

// The per-install tag, and the callsigns and TAK uids built from it.
object TakInstall {
    // Eight digits and twenty four letters, leaving out 0, 1, I and O
    private const val ALPHABET = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ"
    const val LENGTH = 4

    // Self pin uid without an install tag
    const val LEGACY_SELF_UID = "VELTAZA-SELF"

    /**
     * Draws each of the four characters independently from the 32-character alphabet, giving 32^4
     * = 1,048,576 possible tags; passing a seeded Random makes the result repeatable.
     */
    fun newTag(random: Random = Random()): String {
        val s = java.lang.StringBuilder(LENGTH)
        repeat(LENGTH) {
            s.append(ALPHABET[random.nextInt(ALPHABET.length)])
        }
        return s.toString()
    }

    // The trimmed, upper-cased tag, or empty unless it is four characters of the alphabet
    fun clean(s: String?): String {
        val t = (s ?: "").trim().uppercase(Locale.US)
        // For example, " ab2c " becomes AB2C, while AB0C becomes empty because 0 is outside the
        // alphabet, and a five-character string becomes empty because its length is wrong.
        return if (t.length == LENGTH && t.all { it in ALPHABET }) t else ""
    }

    // Callsign as stored: line breaks flattened to spaces, trimmed, at most 32 characters.
    fun storedCallsign(s: String?): String = (s ?: "")
        .replace('\n', ' ').replace('\r', ' ')
        .trim().take(32)

    // The callsign Veltaza places show
    fun callsign(name: String?, tag: String): String {
        val fromName = storedCallsign(name)
        if (fromName.isNotEmpty()) return fromName
        val t = clean(tag)
        // With a blank name and tag AB2C the callsign is Veltaza-AB2C; an invalid tag gives
        // plain Veltaza.
        return if (t.isEmpty()) "Veltaza" else "Veltaza-$t"
    }

    // The legacy self pin uid to delete, or null.
    fun legacySelfDelete(paired: Boolean, deleted: Boolean, reachable: Boolean): String? {
        // Returns the uid only when all three conditions hold together: not paired, deleted and
        // not reachable.
        return if (!paired && deleted && !reachable) LEGACY_SELF_UID else null
    }

    // Ids scoped to this install's tag
    fun gnssUid(tag: String, key: String): String {
        val t = clean(tag)
        return if (t.isEmpty()) "VELTAZA-GNSS-$key" else "VELTAZA-GNSS-$t-$key"
    }

    fun cellUid(tag: String, key: String): String {
        val t = clean(tag)
        return if (t.isEmpty()) "VELTAZA-CELL-$key" else "VELTAZA-CELL-$t-$key"
    }

    // Whether a pin uid carries this install's tag.
    fun phoneScoped(uid: String, tag: String): Boolean {
        val t = clean(tag)
        if (t.isEmpty()) return false
        // Matches the tagged self pin exactly, and any uid that starts with the plain tagged
        // prefix or the GNSS tagged prefix.
        return uid == "VELTAZA-SELF-$t" ||
            uid.startsWith("VELTAZA-$t-") ||
            uid.startsWith("VELTAZA-GNSS-$t-")
    }

    // The phone's callsign for this install's pins other than its GNSS and self pins, or null.
    fun viaLine(uid: String, tag: String, phoneCallsign: String): String? {
        if (!phoneScoped(uid, tag)) return null
        // Of the uids phoneScoped accepts, only those starting VELTAZA-tag- get a line, since
        // GNSS and self uids are dropped here.
        if (uid.startsWith("VELTAZA-GNSS-") || uid.startsWith("VELTAZA-SELF-")) return null
        // A blank callsign also gives null; longer ones are cut to 32 characters, matching
        // storedCallsign.
        val name = phoneCallsign.trim().take(32)
        return if (name.isNotEmpty()) name else null
    }

    fun ensure(config: PersistedConfig, random: Random = Random()): PersistedConfig {
        val given = clean(config.takInstallTag)
        return when {
            // A missing or invalid tag is replaced by a fresh one, and a valid tag that differed
            // only by spacing or case is stored in its cleaned form. An already clean tag returns
            // the same config unchanged.
            given.isEmpty() -> config.copy(takInstallTag = newTag(random))
            given == config.takInstallTag -> config
            else -> config.copy(takInstallTag = given)
        }
    }
}
