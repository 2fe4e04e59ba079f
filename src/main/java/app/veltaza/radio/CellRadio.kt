/*
 * Turns the platform's cell list into one CellReading: the first registered entry is the serving
 * cell, and every other entry counts as a neighbour. parse maps each generation's own getters onto
 * the shared Parsed slots, and filled/filledLong turn the platform's "unavailable" sentinels into
 * null. A Parsed becomes an identity only when network, area and cell are all present; otherwise
 * its null parts are listed. secondSim separately asks the other active subscription, if any,
 * whether it has a registered cell.
 */
package app.veltaza.radio

import android.content.Context
import android.os.Build
import android.telephony.CellIdentityNr
import android.telephony.CellInfo
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthNr
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import app.veltaza.domain.CellField
import app.veltaza.domain.CellGen
import app.veltaza.domain.CellIdentity
import app.veltaza.domain.CellReading

/**
 * What the cellular radios report. `allCellInfo` runs to every candidate; `isRegistered` picks the serving
 * cell, not signal strength.
 */
object CellRadio {
    fun read(context: Context): CellReading {
        val telephony = context.getSystemService(TelephonyManager::class.java)
        // No telephony service gives the default reading and skips the subscription check as well.
        if (telephony == null) return CellReading()

        // A thrown exception, such as a SecurityException when permission is missing, and a null
        // list both become empty, so the reading says unregistered with zero neighbours.
        val cells = runCatching { telephony.allCellInfo }.getOrNull().orEmpty()
        // Registration, not list position or strength, picks the cell; if several entries are
        // registered, the first in platform order wins.
        val serving = cells.firstOrNull { it.isRegistered }
        val parsed = serving?.let(::parse)
        val identity = parsed?.identity()
        // An unregistered phone or an unhandled cell type lists no gaps. Example: an LTE cell
        // whose TAC is unavailable leaves area null, so identity is null and the gaps are [AREA].
        val gaps = if (serving == null || parsed == null) emptyList() else parsed.emptyFields()

        // Counts unregistered entries of every type, including ones parse would reject.
        val neighbours = cells.count { !it.isRegistered }

        return CellReading(
            registered = serving != null,
            generation = parsed?.gen,
            identity = identity,
            pci = parsed?.pci,
            channel = parsed?.channel,
            signal = parsed?.signal,
            timingAdvance = parsed?.timing,
            emptyFields = if (identity != null) emptyList() else gaps,
            neighborCount = neighbours,
            // does an active SIM other than the data default have a serving cell of its own?
            secondSimRegistered = secondSim(context, telephony),
        )
    }

    /**
     * Whether the first active subscription other than the default data one has a registered cell.
     * Any failure degrades to null rather than throwing.
     */
    private fun secondSim(context: Context, telephony: TelephonyManager): Boolean? = runCatching {
        val subs = context.getSystemService(SubscriptionManager::class.java)
            ?.activeSubscriptionInfoList ?: return null
        // False means "no second SIM", kept apart from null, which means the answer is unknown.
        if (subs.size < 2) return false
        val defaultId = SubscriptionManager.getDefaultDataSubscriptionId()
        // If no default data subscription is set, the default ID is invalid and the first valid
        // subscription is chosen.
        val other = subs.firstOrNull { it.subscriptionId != defaultId && it.subscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID }
            ?: return false
        // Because runCatching is inline, these returns leave secondSim itself, not just the
        // lambda.
        val otherCells = telephony.createForSubscriptionId(other.subscriptionId).allCellInfo ?: return null
        otherCells.any { it.isRegistered }
    }.getOrNull()

    data class Parsed(
        val gen: CellGen,
        val plmn: String?,
        val area: Int?,
        val cell: Long?,
        val pci: Int?,
        val channel: Int?,
        val signal: Int?,
        val timing: Int?,
    ) {
        /** Only a full tuple is an identity; the missing parts of a partial one are listed by [emptyFields]. */
        fun identity(): CellIdentity? {
            // The generation is always known, so only these three fields can block an identity.
            val p = plmn ?: return null
            val a = area ?: return null
            val c = cell ?: return null
            return CellIdentity(gen, p, a, c)
        }

        fun emptyFields(): List<CellField> = buildList {
            if (plmn == null) add(CellField.NETWORK)
            if (area == null) add(CellField.AREA)
            if (cell == null) add(CellField.CELL)
        }
    }

    /**
     * Area holds TAC or LAC, and channel holds the generation's ARFCN variant. CellInfo types not
     * matched here give null, so the reading is registered but has no generation.
     */
    private fun parse(info: CellInfo): Parsed? = when (info) {
        is CellInfoLte -> {
            val id = info.cellIdentity
            val sig = info.cellSignalStrength
            Parsed(
                CellGen.LTE,
                id.mccString.plmn(id.mncString),
                id.tac.filled(), id.ci.filled()?.toLong(),
                id.pci.filled(), id.earfcn.filled(),
                // RSRP first; dBm is the fallback only
                sig.rsrp.filled() ?: sig.dbm.filled(), sig.timingAdvance.filled(),
            )
        }
        is CellInfoNr -> {
            // The cast is needed because the NR identity is typed as the base class; if it fails,
            // the cell stays unparsed.
            val id = info.cellIdentity as? CellIdentityNr ?: return null
            // If the cast fails, sig is null and both signal candidates become null.
            val sig = info.cellSignalStrength as? CellSignalStrengthNr
            Parsed(
                CellGen.NR,
                id.mccString.plmn(id.mncString),
                id.tac.filled(), id.nci.filledLong(),
                id.pci.filled(), id.nrarfcn.filled(),
                (sig?.ssRsrp).filled() ?: (sig?.dbm).filled(),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    sig?.timingAdvanceMicros.filled()
                } else {
                    null
                },
            )
        }
        is CellInfoWcdma -> {
            val id = info.cellIdentity
            Parsed(
                CellGen.WCDMA,
                id.mccString.plmn(id.mncString),
                id.lac.filled(), id.cid.filled()?.toLong(),
                // WCDMA carries a primary scrambling code, not a PCI
                id.psc.filled(), id.uarfcn.filled(),
                info.cellSignalStrength.dbm.filled(), null,
            )
        }
        is CellInfoTdscdma -> {
            val id = info.cellIdentity
            Parsed(
                CellGen.TDSCDMA,
                id.mccString.plmn(id.mncString),
                id.lac.filled(), id.cid.filled()?.toLong(),
                // TD-SCDMA carries a cell parameter ID, not a PCI
                id.cpid.filled(), id.uarfcn.filled(),
                info.cellSignalStrength.dbm.filled(), null,
            )
        }
        is CellInfoGsm -> {
            val id = info.cellIdentity
            val sig = info.cellSignalStrength
            Parsed(
                CellGen.GSM,
                id.mccString.plmn(id.mncString),
                id.lac.filled(), id.cid.filled()?.toLong(),
                // BSIC is the GSM analogue of a PCI
                id.bsic.filled(), id.arfcn.filled(),
                sig.dbm.filled(), sig.timingAdvance.filled(),
            )
        }
        else -> null
    }

    /** "mcc-mnc", or null unless the MCC is three digits and the MNC two or three. */
    private fun String?.plmn(mnc: String?): String? {
        val mcc = this.orEmpty().trim()
        val mn = mnc.orEmpty().trim()
        // Trimmed inputs "310" and "26" give "310-26"; "31" or "2a" give null.
        if (mcc.length != 3 || mn.length !in 2..3) return null
        if (!mcc.all(Char::isDigit) || !mn.all(Char::isDigit)) return null
        return "$mcc-$mn"
    }

    /**
     * CellInfo.UNAVAILABLE is Integer.MAX_VALUE, the platform's "unknown" int.
     */
    private fun Int?.filled(): Int? = if (this == null || this == CellInfo.UNAVAILABLE) null else this

    /**
     * Both the widened int sentinel and Long.MAX_VALUE, the platform's "unknown" long, become
     * null.
     */
    private fun Long?.filledLong(): Long? = if (this == null || this == CellInfo.UNAVAILABLE.toLong() ||
        this == Long.MAX_VALUE
    ) {
        null
    } else {
        this
    }
}
