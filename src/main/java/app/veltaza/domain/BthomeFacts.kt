package app.veltaza.domain

import java.time.ZoneId

/** BTHome facts accumulated across advertisements. */
data class BthomeFacts(
    val version: Int,
    val encrypted: Boolean,
    val triggerBased: Boolean,
    val objects: List<BthomeObject> = emptyList(),
    val hideObjects: Boolean = false,
) {
    /** Merges a newer advertisement into these facts. */
    fun merge(newer: BthomeFacts): BthomeFacts =
        if (newer.encrypted || newer.version != 2) {
            // An encrypted or non-v2 frame keeps the last objects but hides them.
            copy(
                version = newer.version,
                encrypted = newer.encrypted,
                triggerBased = newer.triggerBased,
                objects = objects,
                hideObjects = true,
            )
        } else {
            // The replacement owns ids it advertises; unmentioned ids keep their last value.
            val replaced = newer.objects.map { it.id }.toSet()
            // Older objects survive only when the newer frame lacks their id, and every newer
            // object is kept, so repeated ids from one frame stay together. Old 0x02, 0x03 plus
            // new 0x02, 0x02 gives 0x03 and both new 0x02.
            val accumulated = objects.filterNot { it.id in replaced } + newer.objects
            // Sorting by id, then ordinal, keeps row order independent of which frame supplied
            // each object.
            copy(
                version = newer.version,
                encrypted = false,
                triggerBased = newer.triggerBased,
                objects = accumulated.sortedWith(compareBy({ it.id }, { it.ordinal })),
                hideObjects = false,
            )
        }

    /** Selected-device business rows; hidden objects yield no rows. */
    fun objectRows(summary: Boolean, zone: ZoneId = ZoneId.systemDefault()): List<Pair<String, String>> {
        // Hidden objects stay stored, and the next readable v2 frame clears the flag so they show
        // again.
        if (hideObjects) return emptyList()
        return objects.mapNotNull { obj ->
            obj.display(summary, zone)?.let { shown -> obj.label() to shown }
        }
    }

    /** Selected-device BTHome version row. */
    fun versionRow(): Pair<String, String> = LanguageText.text("bth.version") to version.toString()

    /** Selected-device trigger flag, or null when the beacon is not trigger-based. */
    fun triggerLine(): String? = if (triggerBased) LanguageText.text("bth.trigger") else null

    /** Selected-device encryption note, or null for a readable payload. */
    fun encryptedLine(): String? = if (encrypted) LanguageText.text("bth.encrypted") else null

    /** One line per command object present; none when objects are hidden. */
    fun commandLines(): List<String> {
        if (hideObjects) return emptyList()
        // Each command object yields its own identical line.
        return objects.filter { it.kind == BthomeKind.COMMAND }.map { "Command object present" }
    }

    /** Note line for selected-device details. */
    fun note(): String = LanguageText.text("bth.note")

    /**
     * The live business state, or null when no such object is active or objects are hidden. An open
     * object leads, and motion follows.
     */
    fun chip(): LiveDecodeChip? {
        if (hideObjects) return null
        // Only state 1 counts as active, and a null or other state never matches.
        if (objects.any { it.id in OPEN_IDS && it.state == 1 }) return LiveDecodeChip("Open", true)
        if (objects.any { it.id in MOTION_IDS && it.state == 1 }) return LiveDecodeChip("Motion", false)
        return null
    }

    private companion object {
        val OPEN_IDS = setOf(0x11, 0x1A, 0x1B, 0x2D)
        val MOTION_IDS = setOf(0x21, 0x22)
    }
}
