package app.veltaza.domain

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

/**
 * Pulls an update note apart, one field at a time, and decides whether it is worth offering.
 * Pure and side-effect-free.
 */
object AppUpdate {

    /** Longest note text accepted. */
    const val MAX_NOTE_BYTES = 16 * 1024

    /** The largest APK taken. */
    const val MAX_APK_BYTES: Int = 32 * 1024 * 1024

    /** Longest release notes accepted. */
    const val MAX_NOTES_CHARS: Int = 6_000

    private val json = Json { ignoreUnknownKeys = true }
    /**
     * This needs three dot-separated digit runs, such as 1.2.3. matches() requires the whole
     * string to fit.
     */
    private val versionName = Regex("""\d+\.\d+\.\d+""")

    /**
     * Parses the release note. Null means the note could not be used, and nothing is shown.
     */
    fun parse(raw: String): AppUpdateNote? {
        // Oversized or blank is not a note, it is a file and gets ignored like one
        if (raw.isBlank() || raw.length > MAX_NOTE_BYTES) return null
        val body = try {
            // trim() keeps a leading U+FEFF, so it is stripped separately. Valid JSON that is not
            // an object, such as an array, also yields null.
            json.parseToJsonElement(raw.trim().trimStart('\uFEFF')) as? JsonObject
        } catch (e: Exception) {
            // Malformed JSON gives null here instead of an exception.
            null
        } ?: return null

        // versionCode must be a real number, an integer, and above zero.
        val code = (body["versionCode"] as? JsonPrimitive)
            ?.takeIf { !it.isString }
            ?.intOrNull
            ?.takeIf { it > 0 }
            ?: return null

        // versionName must look like a version and nothing more: a full match, and at most
        // 32 characters.
        val name = (body["versionName"] as? JsonPrimitive)
            ?.takeIf { it.isString }
            ?.content
            ?.trim()
            ?: return null
        // Checked after trimming, so " 1.2.3 " passes, but "v1.2.3" and "1.2" do not.
        if (!versionName.matches(name) || name.length > 32) return null

        // Notes must be present, non-empty and within the length cap.
        val notes = (body["notes"] as? JsonPrimitive)
            ?.takeIf { it.isString }
            ?.content
            ?.trim()
            ?: return null
        // The length is counted after trimming, so padding does not count against the cap.
        if (notes.isEmpty() || notes.length > MAX_NOTES_CHARS) return null

        // The code is always positive, and the name and notes are stored trimmed.
        return AppUpdateNote(code, name, notes)
    }

    /**
     * Whether the record is worth showing.
     *
     * `skipped` is the versionCode of an update the person has already declined; only that
     * exact build stays quiet.
     */
    fun decide(current: Int, note: AppUpdateNote, skipped: Int?): AppUpdateDecision = when {
        // An equal versionCode also stays quiet, so the installed build is never offered again.
        note.versionCode <= current -> AppUpdateDecision.Quiet
        // A null skipped matches no code. A build newer than the skipped one is offered again.
        note.versionCode == skipped -> AppUpdateDecision.Quiet
        else -> AppUpdateDecision.Newer(note)
    }

    /**
     * Whether these bytes open like an APK.
     *
     * An APK is a ZIP, so the file has to open with "PK" and the rest of that signature.
     * This is not a signature check, only a cheap test for "this is clearly not an APK at all".
     */
    fun apkLooksLikeZip(header: ByteArray): Boolean =
        header.size >= 4 &&
            header[0] == 0x50.toByte() && // P
            header[1] == 0x4B.toByte() && // K
            header[2] == 0x03.toByte() &&
            header[3] == 0x04.toByte()
}
