package app.veltaza.domain

import java.util.Locale

/**
 * Resolves country and operator names for a PLMN given as "MCC-MNC".
 */
object CellPlmn {

    /** Localized country name for the PLMN's MCC, or null if unknown. */
    fun country(plmn: String): String? {
        val mcc = mcc(plmn) ?: return null
        val iso = CellPlmnData.countryIso[mcc] ?: return null
        // Locale.Builder rejects a region that is not well formed, so the ISO code is uppercased
        // with a fixed locale first.
        val name = Locale.Builder().setRegion(iso.uppercase(Locale.US))
            .build().getDisplayCountry(LanguageText.dateLocale())
        // A blank name or one that is just the ISO code means no localized name is available
        return name.takeIf { it.isNotBlank() && !it.equals(iso, ignoreCase = true) }
    }

    /** Operator name for the PLMN, or null if the PLMN is malformed or unknown. */
    fun operator(plmn: String): String? {
        // The result is discarded; the call only keeps malformed strings away from the map lookup.
        mcc(plmn) ?: return null
        return CellPlmnData.operator[plmn]
    }

    /** MCC of an "MCC-MNC" string, or null if it is not well formed. */
    private fun mcc(plmn: String): Int? {
        val parts = plmn.split('-')
        if (parts.size != 2) return null
        val mcc = parts[0]
        val mnc = parts[1]
        // MCC has 3 digits, MNC has 2 or 3 digits
        if (mcc.length != 3 || mnc.length !in 2..3) return null
        if (!mcc.all { it.isDigit() } || !mnc.all { it.isDigit() }) return null
        // For example, "310-260" yields 310, while "310-2600" yields null.
        return mcc.toInt()
    }
}
