/*
 * Pure helpers that pick which certificates to compare and which package-info flags to request.
 */

package app.veltaza.data

import android.content.pm.PackageManager

/** The certificate byte arrays we trust: the v2/v3 [signing] set wins when present, else the v1 [signatures]. */
fun certificateBytes(
    signing: List<ByteArray>?,
    signatures: List<ByteArray>?,
): Set<List<Byte>>? {
    val preferred = signing?.takeIf { it.isNotEmpty() } ?: signatures?.takeIf { it.isNotEmpty() } ?: return null
    // Each ByteArray becomes a List<Byte>, because arrays compare by identity while lists compare
    // by content.
    return preferred.map { it.toList() }.toSet()
}

/** Package-info flags for verifying an APK file ([forArchive]) or an installed package. */
fun packageInfoFlags(forArchive: Boolean): Long {
    val base = PackageManager.GET_SIGNING_CERTIFICATES.toLong()
    return if (forArchive) base or PackageManager.GET_SIGNATURES.toLong() else base
}
