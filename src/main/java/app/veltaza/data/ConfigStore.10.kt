/*
 * Holds catalog migration data for built-in fleets and the helpers that apply it to a user's saved
 * fleets and settings. The ADDED_IN lists name fleet ids tied to a catalog step. The BEFORE values
 * keep the exact rules or notes an earlier catalog shipped, so a later step can tell a fleet the
 * user never touched from one they edited. Each helper takes the saved state plus the stock
 * catalog and returns either a yes/no answer or a new copy built with copy, leaving its inputs
 * unchanged.
 */
package app.veltaza.data

import app.veltaza.domain.AppSettings
import app.veltaza.domain.Fleet
import app.veltaza.domain.MatchRule

/**
 * Fleet ids are plain strings, and this file matches fleets by id equality (see the porkchop and
 * dji checks), so spelling and case must stay exact.
 */
val ADDED_IN_V103 = listOf("fleet-meta-quest")
val ADDED_IN_V107 = listOf("fleet-homekit")
val ADDED_IN_V108 = listOf("fleet-matter")
val ADDED_IN_V109 = listOf("fleet-sidewalk")
val ADDED_IN_V110 = listOf("fleet-bthome")
val ADDED_IN_V111 = listOf("fleet-exposure-notification")
/**
 * This step contributes no fleet ids.
 */
val ADDED_IN_V116 = emptyList<String>()
val ADDED_IN_V117 = listOf("fleet-jlab")
/**
 * These are the rules a built-in fleet carried before the step in its name. catalog115Pending
 * passes this list to rulesStillPrevious together with the user's and the stock rules, so changing
 * any entry changes which saved fleets count as untouched.
 */
val PORKCHOP_RULES_BEFORE_V115 = listOf(MatchRule("Porkchop ESP32"))
/**
 * Every rule here is name-based: the first four set only the first constructor argument, and the
 * last sets a namePattern under a fixed label.
 */
val BRILLIANT_RULES_BEFORE_V114 = listOf(
    MatchRule("Brilliant Labs"),
    MatchRule("BrilliantLabs"),
    MatchRule("BrilliantLabs_*"),
    MatchRule("JAWS_*"),
    MatchRule(name = "Device name", namePattern = "Halo"),
)
/**
 * Name patterns and service UUIDs share one list, so the whole set, not a single rule, is what
 * counts as the earlier catalog's rules.
 */
val EVEN_RULES_BEFORE_V114 = listOf(
    MatchRule(name = "Device name", namePattern = "Even G1"),
    MatchRule(name = "Device name", namePattern = "Even Frame"),
    MatchRule(name = "Device name", namePattern = "EvenRealities G?_XXXX_L_XXXX"),
    MatchRule(name = "Device name", namePattern = "EvenRealities G?_XXXX_R_XXXX"),
    MatchRule(serviceUuid = "0000fff0-0000-1000-8000-00805f9b34fb"),
    MatchRule(serviceUuid = "6e480001-b5a3-f393-e0a9-e50e24dcca9e"),
    MatchRule(serviceUuid = "6e480002-b5a3-f393-e0a9-e50e24dcca9e"),
    MatchRule(serviceUuid = "6e480003-b5a3-f393-e0a9-e50e24dcca9e"),
)
/**
 * Each rule sets only some MatchRule fields and leaves the rest at their defaults. A rule can pair
 * expectedMatchType with a trackerUuid, or use expectedMatchType alone.
 */
val TILE_RULES_BEFORE_V144 = listOf(
    MatchRule(name = "Device name", namePattern = "Tile"),
    MatchRule(
        name = "Known Tile GATT service UUID",
        serviceUuid = "0000feed-0000-1000-8000-00805f9b34fb",
    ),
    MatchRule(
        name = "Reported expectedMatchType",
        details = "p2p",
        expectedMatchType = "p2p",
    ),
    MatchRule(
        name = "Optional anti-theft UUID test",
        details = "Android scanners often redact the Tile anti-theft UUID; spoofing this can cause false positives.",
        trackerUuid = "8334ed04faaa497d9eb61843e6db2398",
        expectedMatchType = "track",
    ),
)
val SIDEWALK_RULES_BEFORE_V144 = listOf(
    MatchRule(
        name = "Amazon Sidewalk service UUID format",
        serviceUuid = "0000fe65-0000-1000-8000-00805f9b34fb",
    ),
)
val JLAB_RULES_BEFORE_V145 = listOf(
    MatchRule(name = "Device name", namePattern = "JBL *"),
)
/**
 * The Kotlin escape means the stored pattern contains a single backslash before d, with an
 * optional space or S between the word and the digit.
 */
val SCENTAIR_RULES_BEFORE_V145 = listOf(
    MatchRule(name = "Device name", namePattern = "ScentAir [ S]?[135]\\d{0,3}"),
)
val ADDED_IN_V118 = listOf("fleet-pebble")
val ADDED_IN_V120 = listOf("fleet-tpms-ambients")
val ADDED_IN_V121 = listOf("fleet-carwings")
val ADDED_IN_V123 = listOf("fleet-hondata")
val ADDED_IN_V124 = listOf("fleet-tile")
val ADDED_IN_V125 = listOf("fleet-smartscale")
val ADDED_IN_V126 = listOf("fleet-wigo")
val ADDED_IN_V127 = listOf("fleet-sound-radix")
val ADDED_IN_V128 = listOf("fleet-medsmart")
val ADDED_IN_V129 = listOf("fleet-dji-avatar")
val ADDED_IN_V130 = listOf("fleet-cavotec")
val ADDED_IN_V131 = listOf("fleet-asko")
val ADDED_IN_V132 = listOf("fleet-nfl-electronic-track")
val ADDED_IN_V134 = listOf("fleet-yaaping")
val ADDED_IN_V135 = listOf("fleet-victron")
val ADDED_IN_V137 = listOf("fleet-cgw")
val ADDED_IN_V138 = listOf("fleet-lsc")
/**
 * The + pieces join into one string. Spaces at the ends of the pieces and the double dashes are
 * part of the text, so any comparison against a saved note needs this exact spelling.
 */
val NOTES_BEFORE_V140 = mapOf(
    MOTION_KEY to "Ambient Bluetooth. This marker is true whenever a likely GNEISS " +
        "sensor is advertising -- broadcasters are frequently still up as transit/" +
        "parking-garage sensor PoCs, and the rule matches a public vendor format. Any " +
        "single match is weak evidence of presence nearby, not evidence of movement.",
)
val ADDED_IN_V140 = listOf("fleet-erwies")
/**
 * A single step can add more than one fleet id.
 */
val ADDED_IN_V141 = listOf("fleet-tmobile", "fleet-rokid")
val ADDED_IN_V143 = listOf("fleet-smartder")
val ADDED_IN_V144 = listOf("fleet-ezon", "fleet-lenovo")
val ADDED_IN_V145 = listOf("fleet-jabra")
val ADDED_IN_V146 = listOf(
    "fleet-apple-vision",
    "fleet-garmin",
    "fleet-mi-body",
    "fleet-polar",
    "fleet-imin",
)
val ADDED_IN_V148 = listOf(
    "fleet-dyson",
    "fleet-krups",
    "fleet-simplisafe",
    "fleet-miko",
    "fleet-kaipod",
    "fleet-tineco",
    "fleet-samsung-home",
    "fleet-galaxy-buds",
    "fleet-galaxy-smart",
    "fleet-smg-wearable",
)
val ADDED_IN_V149 = listOf("fleet-fuelworks", "fleet-dyna-hub")
/**
 * The escaped quotes inside details become literal quote marks in the stored text. The doubled
 * backslash leaves one backslash before d in namePattern.
 */
val GOPRO_RULES_BEFORE_V149 = listOf(
    MatchRule(
        name = "Device name",
        namePattern = "GoPro [A-Z]\\d{4}",
        details = "The advertised local name is \"GoPro <camera-model>\" — e.g. \"GoPro" +
            " H4213\", \"GoPro C8150\" (verified Hero 13). Two dumps.example dumps" +
            " confirm it, fieldtester one logs a third model (H4022 Hero Photon, 1.64.0)," +
            " and a deliberately permissive pattern (the letter slot is open) still" +
            " excludes every non-GoPro device. It needs the GoPro app installed, so a" +
            " match is rare in practice.",
    ),
)
val KONTAKT_RULES_BEFORE_V149 = listOf(
    MatchRule(
        name = "Manufacturer 0x0059 (474) + service 927f05e0",
        details = "Every KONTAKT.io tag from both dumps.example dumps carries BOTH" +
            " Nordic's company id 474 AND Nordic's 16-bit BLE UUID 0x5967 (\"kontaktio" +
            " data exchange\", referenced only by KONTAKT's Tiga platform) — one byte" +
            " off from 0x5966, Nordic's other tag id (Thingy, below). The UUID splits" +
            " inside Apple's 16-bit space: xx67 is Nordic's other group (counterfeit" +
            " watches take 8967; 94xx is P&G Oral-B). Folded into the pattern via the" +
            " full 128-bit form — two UUID notations, one scheme. Column correction: the" +
            " hwe-p1 dump really had no manufacturer-data section — zero scores — so this" +
            " is a 1-of-1 gray-set find, not 2-of-2. UUID aliasing accepted; both witness" +
            " dumps captured on Pixels (custom deny lists are a known 1.61.0 limit).",
    ),
)
val ADDED_IN_V150 = listOf("fleet-roavo", "fleet-hondata-3")
/**
 * In Kotlin source, each doubled backslash becomes one, so the stored pattern reads E, an optional
 * whitespace, a letter R to T, F, then ten \d digits.
 */
val TPMS_RULES_BEFORE_V150 = listOf(
    MatchRule(
        name = "Bare advertised name, no service UUID",
        namePattern = "E\\s?[R-T]F\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d",
        details = "Hideable fallback: the sensor also advertises a bare ~12-digit pressure" +
            " frame and the literal \"TPMS_Sensor\", which a name-only catalog would match" +
            " on doorbells and serial-numbered hardware. This open pattern — one letter" +
            " (E-letters 70-99 or R-T), two digits, eight — sits one digit past a witnessed" +
            " serial, two past the shortest claimed string.",
    ),
)
/**
 * Both rules share the same name text and differ only in namePattern and details, so the name
 * label alone cannot tell them apart.
 */
val HEARING_AID_RULES_BEFORE_V151 = listOf(
    MatchRule(
        name = "Bare advertised names (no service resolve)",
        namePattern = "Enya [A-Za-z]",
        details = "A 1.64.0 field confirmation (fieldtester) logged raw LE ads with a blank" +
            " scan-record header and the bare literal \"Enya <tag>\" — the EnyaMusic AUSEK" +
            " \"Raich\" receiver from witness data, letter-suffixed variants in the wild. No" +
            " empirical <tag> set exists (the days-old brand grew none between witnesses), so" +
            " the pattern widens Beltone's shape — any letter suffix — with the hideable-rule" +
            " advisory; both names stay flagged hearing aids only under the Hearing Aids fleet.",
    ),
    MatchRule(
        name = "Bare advertised names (no service resolve)",
        namePattern = "Beltone [A-Za-z]+",
        details = "One fieldtester field row advertised the bare name \"Beltone AOAEME \" in" +
            " raw LE frames with a blank scan-record header — no service resolve. The tag is" +
            " an unpublished single-witness model code from a days-old brand, so the pattern" +
            " admits any letter-word (the GoPro precedent); the name stays flagged as a" +
            " hearing aid only under the Hearing Aids fleet.",
    ),
)
val ADDED_IN_V152 = listOf("fleet-maxim-private")
val ADDED_IN_V153 = listOf("fleet-godin", "fleet-thingy", "fleet-khalad-badge")
val ADDED_IN_V154 = listOf("fleet-banco-lab", "fleet-ecobee", "fleet-mpos-moxye")
val ADDED_IN_V147 = listOf(
    "fleet-maxim-beachway", "fleet-aerosafe-aravis", "fleet-aerosafe-stella",
)
val ECOFLOW_RULES_BEFORE_V150 = listOf(
    MatchRule(
        name = "Real advertised name",
        namePattern = "D3550E",
        details = "Belt-and-suspenders for hardware that strips manufacturer data: the" +
            " sibling-line 1.64.0 dump (fieldtester2) shows the D3550E really advertises" +
            " as a bare Pulse PacketPro frame, confirmed by a Can-Am supplementary witness.",
    ),
)
val VICTRON_RULES_BEFORE_V150 = listOf(
    MatchRule(
        name = "Real advertised name",
        namePattern = "SeeLevel",
        details = "1.64.0 capture (fieldtester) of an NDL battery monitor: the operator" +
            " accepted a Victron Connect name-change notice and the unit advertised the" +
            " bare name \"SeeLevel\" (the spare range extender from the earlier capture" +
            " also competes: \"ReserveWatch\"). Reversible on the device via a phone" +
            " reconnect.",
    ),
)

/**
 * Returns false when the user has no built-in fleet with id "fleet-porkchop", so a user-made fleet
 * with that id is ignored. It also returns false when the stock map has no such key. Otherwise the
 * answer comes from rulesStillPrevious, given the user's rules, the earlier rule list and the
 * current stock rules.
 */
fun catalog115Pending(fleets: List<Fleet>, stock: Map<String, Fleet>): Boolean {
    val current = fleets.firstOrNull { it.builtIn && it.id == "fleet-porkchop" } ?: return false
    val stockFleet = stock["fleet-porkchop"] ?: return false
    return rulesStillPrevious(current.rules, PORKCHOP_RULES_BEFORE_V115, stockFleet.rules)
}

// Turns on both Wi-Fi name voice alert options unless they are already on.
fun catalog141Settings(settings: AppSettings): AppSettings {
    // When both flags are already true, the same instance is returned. Otherwise both are set,
    // even if one was already on: name true and hidden false gives a copy with both true.
    return if (settings.alertVoiceWifiName && settings.alertVoiceWifiHidden) {
        settings
    } else {
        settings.copy(alertVoiceWifiName = true, alertVoiceWifiHidden = true)
    }
}

/**
 * This is an OR over four checks. A fleet whose name the user changed but whose notes still match
 * the earlier stock text still counts as needing a refresh, because one untouched field is enough.
 */
private fun builtInTextNeedsRefresh(
    fleet: Fleet,
    stock: Fleet,
    previousRules: List<MatchRule>,
    previousName: String,
    previousNotes: String,
    previousAttentionNote: String,
): Boolean {
    return rulesStillPrevious(fleet.rules, previousRules, stock.rules) || fleet.name == previousName ||
        fleet.notes == previousNotes || fleet.attentionNote == previousAttentionNote
}

// Each field still at its previous stock value takes the current stock value.
private fun refreshBuiltIn(
    fleet: Fleet,
    stock: Fleet,
    previousRules: List<MatchRule>,
    previousName: String,
    previousNotes: String,
    previousAttentionNote: String,
): Fleet {
    // Every condition below reads the original fleet, not the partly updated copy. Each field is
    // judged on its own, and a user-edited field is kept. For example, if the name equals
    // previousName but the notes were edited, the result takes stock.name and keeps the user's
    // notes.
    val withRules = if (rulesStillPrevious(fleet.rules, previousRules, stock.rules)) {
        fleet.copy(rules = stock.rules)
    } else {
        fleet
    }
    // Each copy builds on the previous one, so earlier replacements carry through to the returned
    // fleet.
    val withName = if (fleet.name == previousName) withRules.copy(name = stock.name) else withRules
    val withNotes = if (fleet.notes == previousNotes) withName.copy(notes = stock.notes) else withName
    return if (fleet.attentionNote == previousAttentionNote) {
        withNotes.copy(attentionNote = stock.attentionNote)
    } else {
        withNotes
    }
}

/**
 * Only a built-in fleet with id "fleet-dji" whose stock counterpart has the same id is touched;
 * any other pairing returns the input fleet unchanged. Within that case, only the notes can
 * change; every other field stays as the user has it.
 */
fun catalog99Dji(fleet: Fleet, stock: Fleet): Fleet {
    return if (fleet.builtIn && fleet.id == "fleet-dji" && fleet.id == stock.id) {
        fleet.copy(
            notes = if (fleet.notes == "DJI aircraft, controller, or setup Wi-Fi. Handheld Osmo cameras are the Osmo row. Power stations named Power2000 are the DJI Power row. In-flight digital license plate is the Remote ID row.") {
                stock.notes
            } else {
                fleet.notes
            },
        )
    } else {
        fleet
    }
}
