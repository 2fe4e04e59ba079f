package app.veltaza.domain

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.Serializable

/**
 * Remote ID authentication summary.
 *
 * [type] is the authentication type byte — unknown values are preserved. Only the [length] of the
 * authentication data is kept, not the bytes. [timestamp] is seconds since 2019-01-01.
 */
@Serializable
data class RemoteIdAuth(
    val type: Int,
    val page: Int,
    val lastPage: Int? = null,
    val length: Int? = null,
    val timestamp: Long? = null,
) {
    /** Overlay the last-page, length and timestamp fields of [auth] onto this one; a page-0 auth
     *  is returned unchanged. */
    fun onto(auth: RemoteIdAuth?): RemoteIdAuth =
        if (page == 0 || auth == null) this else copy(lastPage = auth.lastPage, length = auth.length, timestamp = auth.timestamp)

    /**
     * Types 6 to 9 are labelled reserved; any other value outside 0 to 5, including negatives, is
     * labelled private. Both show the number.
     */
    fun typeName(): String = when (type) {
        0 -> LanguageText.text("rid.auth.none")
        1 -> LanguageText.text("rid.auth.uas")
        2 -> LanguageText.text("rid.auth.operator")
        3 -> LanguageText.text("rid.auth.set")
        4 -> LanguageText.text("rid.auth.network")
        5 -> LanguageText.text("rid.auth.specific")
        in 6..9 -> LanguageText.text("rid.auth.reserved", mapOf("n" to type.toString()))
        else -> LanguageText.text("rid.auth.private", mapOf("n" to type.toString()))
    }

    /** Page, rendered as "page/last" when the last page is known. */
    fun pageValue(): String {
        val last = lastPage ?: return page.toString()
        return LanguageText.text("rid.auth.page.value", mapOf("page" to page.toString(), "last" to last.toString()))
    }

    /** The signing time, or null when not carried. `0` is rendered as an explicit "unset" so it
     *  isn't mistaken for a real time. */
    fun timeText(zone: ZoneId = ZoneId.systemDefault()): String? = timestamp?.let { ts ->
        if (ts == 0L) {
            // Checked before the offset is added, because 0 would otherwise render as midnight
            // 2019-01-01.
            LanguageText.text("rid.auth.time.unset")
        } else {
            // The offset moves the 2019-based count onto the Unix epoch. Example: ts 60 gives
            // 1546300860, which is 2019-01-01 00:00:60 UTC, shown in [zone].
            Instant.ofEpochSecond(ts + EPOCH_2019).atZone(zone).format(TIME)
        }
    }

    /** Auth-data presence: "present (n)" when > 0, null when 0 or when length isn't carried. */
    fun dataLine(): String? = length?.let { n ->
        if (n == 0) null else LanguageText.text("rid.auth.present", mapOf("n" to n.toString()))
    }

    /** Note shown when [page] is beyond the known [lastPage]. */
    fun pastLine(): String? =
        if (lastPage != null && page > lastPage) LanguageText.text("rid.auth.past") else null

    /** The auth-type chip on a summary for types 1 to 4, or null otherwise. */
    fun chipLabel(): String? = if (type in 1..4) typeName() else null

    /**
     * Shown for every non-zero type, reserved and private values included.
     */
    fun note(): String? = if (type != 0) LanguageText.text("rid.auth.note") else null

    private companion object {
        // Seconds between the Unix epoch and 2019-01-01.
        const val EPOCH_2019 = 1546300800L

        /**
         * The locale is captured once, when the companion initializes; later changes to the
         * default locale don't affect it.
         */
        val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z", Locale.getDefault())
    }
}
