package app.veltaza.domain

import java.util.Locale

private const val BLUETOOTH_BASE_TAIL = "00001000800000805F9B34FB"

/**
 * Every written form of a service UUID, upper-case without dashes: a 16-bit UUID gives its four
 * digits and the full form on the Bluetooth base, and a full base UUID gives both back. So "fd5a"
 * and "0000FD5A-0000-1000-8000-00805F9B34FB" share the alias "FD5A".
 */
fun uuidAliases(uuid: String): Set<String> {
    val clean = uuid.filter { it.isLetterOrDigit() }.uppercase(Locale.ROOT)
    return when {
        clean.length == 4 -> setOf(clean, "0000$clean$BLUETOOTH_BASE_TAIL")
        clean.length == 32 && clean.startsWith("0000") && clean.endsWith(BLUETOOTH_BASE_TAIL) ->
            setOf(clean, clean.substring(4, 8))
        else -> setOf(clean)
    }
}

/** [uuidAliases] of this UUID. */
@JvmName("uuidAliasesOf")
fun String.uuidAliases(): Set<String> = uuidAliases(this)
