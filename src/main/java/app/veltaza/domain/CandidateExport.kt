/*
 * Turns a CandidateReport into an indented JSON text for export. The json function picks the
 * families to include, writes the header fields and a summary of the search, then builds one
 * object per family with candidateOf. Each family object nests rule objects from ruleOf and radio
 * objects from radioOf. Nothing is stored between calls, so the output depends only on the
 * arguments.
 */
package app.veltaza.domain

import java.time.Instant
import kotlin.comparisons.compareBy
import kotlin.collections.sortedWith
import org.json.JSONArray
import org.json.JSONObject

object CandidateExport {

    const val FORMAT = "veltaza-signature-candidates"
    const val FORMAT_VERSION = 1

    const val PURPOSE =
        "Unmatched radios that share an on-air id. Each candidate has the " +
            "proposed rule and the radios. Manufacturer data is what the log " +
            "kept, and a long payload may be cut. Where this phone was is " +
            "left out. Pattern match, not a person."

    /**
     * @param signatureId null exports every family; an id exports only that one,
     *   and fails if no family has it.
     * @param exportedAt timestamp written into the export as given.
     */
    fun json(
        report: CandidateReport,
        signatureId: String?,
        appVersion: String,
        exportedAt: String,
    ): String {
        // A null id keeps every family. Otherwise the filter keeps every family whose id matches,
        // so duplicate ids are all exported. If nothing matches, check throws
        // IllegalStateException with the missing id in its message.
        val families = if (signatureId == null) {
            report.families
        } else {
            report.families.filter { it.id == signatureId }
                .also { check(it.isNotEmpty()) { "No candidate $signatureId" } }
        }

        // toString(2) indents nested objects by two spaces per level.
        return JSONObject().apply {
            put("format", FORMAT)
            put("formatVersion", FORMAT_VERSION)
            put("appVersion", appVersion)
            put("exportedAt", exportedAt)
            put("purpose", PURPOSE)
            put("search", searchOf(report))
            // Records whether signatureId was null. It is not based on how many families were
            // found.
            put("selection", if (signatureId == null) "all" else "one")
            put("candidates", JSONArray(families.map(::candidateOf)))
        }.toString(2)
    }

    private fun searchOf(report: CandidateReport) = JSONObject()
        .put("uniqueRadios", report.uniqueRadios)
        .put("unmatched", report.unmatchedRadios)
        .put("skippedRandomized", report.skippedRandomized)
        .put("skippedHouseLike", report.skippedHouseLike)
        .put("skippedOther", report.skippedOther)
        .put("sourceLabel", report.sourceLabel)

    private fun candidateOf(c: SignatureCandidate) = JSONObject().apply {
        put("id", c.id)
        put("proposedName", c.proposedName)
        put("class", c.kind.name)
        put("radio", c.radioKind.name)
        put("distinctRadios", c.distinctRadios)
        put("why", c.why)
        put("notes", c.notes)
        put("rules", JSONArray(c.rules.map(::ruleOf)))
        // Sorted by MAC, then by radio kind name.
        put(
            "radios",
            JSONArray(c.radios.sortedWith(compareBy<LogRadio>({ it.mac }, { it.kind.name })).map(::radioOf)),
        )
    }

    private fun ruleOf(rule: MatchRule) = JSONObject().apply {
        put("kind", rule.kind.name)
        put("text", rule.text)
        // A companyId of 0 is left out. Other values become at least four uppercase hex digits,
        // for example 76 gives "0x004C", and -1 gives "0xFFFFFFFF".
        if (rule.companyId != 0) put("companyId", "0x%04X".format(rule.companyId))
        if (rule.dataPrefixHex.isNotBlank()) put("dataPrefixHex", rule.dataPrefixHex)
        // The radio key is written only when the rule has a radio.
        rule.radio?.let { put("radio", it.name) }
    }

    private fun radioOf(r: LogRadio) = JSONObject().apply {
        put("kind", r.kind.name)
        put("mac", r.mac)
        put("name", r.name)
        put("hiddenSsid", r.hiddenSsid)
        r.vendor?.let { put("vendor", it) }
        put("randomized", r.randomized)
        put("rssi", r.rssi)
        put("hits", r.hits)
        // Each timestamp is written twice, as a UTC ISO-8601 string and as raw epoch milliseconds.
        // For example, 0 gives "1970-01-01T00:00:00Z".
        put("firstSeen", Instant.ofEpochMilli(r.firstSeen).toString())
        put("firstSeenEpochMs", r.firstSeen)
        put("lastSeen", Instant.ofEpochMilli(r.lastSeen).toString())
        put("lastSeenEpochMs", r.lastSeen)
        // Channel and frequency are written only for WIFI radios and are left out for every other
        // kind.
        if (r.kind == RadioKind.WIFI) {
            put("channel", r.channel)
            put("frequencyMhz", r.frequencyMhz)
        }
        // The key is left out when manufacturerId is null, while companyId above uses 0 to mean
        // absent. Both use the same hex format.
        r.manufacturerId?.let { put("manufacturerId", "0x%04X".format(it)) }
        // Manufacturer data, as hex.
        if (r.manufacturerDataHex.isNotBlank()) put("manufacturerData", r.manufacturerDataHex)
        put("serviceUuids", strings(r.serviceUuids))
        put("vendorIeOuis", strings(r.vendorIeOuis))
    }

    /**
     * Copies the strings into a JSONArray in list order. An empty list gives [].
     */
    private fun strings(values: List<String>) = JSONArray().apply { values.forEach { put(it) } }
}
