package app.veltaza.data

import app.veltaza.domain.MatchRule
import app.veltaza.domain.RadioKind
import app.veltaza.domain.RuleKind

/** Rule shapes the detection catalog builds more than once. */
object RulePatterns {
    private const val APPLE = 0x004C

    /**
     * Apple manufacturer data that opens with the [applePid] bytes: the type and length bytes of one
     * Continuity frame, such as 12 19 for an offline-finding frame.
     */
    fun mfgIndexRule(applePid: List<Int>): MatchRule = MatchRule(
        RuleKind.MANUFACTURER_DATA,
        companyId = APPLE,
        dataPrefixHex = applePid.joinToString("") { "%02X".format(it and 0xFF) },
        radio = RadioKind.BLE,
    )
}
