/*
 * Decodes one unsigned byte into a binary object, labelling 0 and 1 with the given strings.
 */
package app.veltaza.domain

/** uint8 без знака с явными подписями состояний 0 и 1 */
internal class Binary(
    val name: String,
    val off: String,
    val on: String
) : Spec {
    override fun bytes(data: ByteArray, off: Int): Int? = if (off < data.size) 1 else null
    override fun decode(data: ByteArray, off: Int, id: Int, ordinal: Int): BthomeObject {
        val v = data[off].toInt() and 0xFF
        // The parameter off hides the property, so this.off is the 0 label; any other value, such
        // as 2, becomes "2".
        val label = when (v) { 0 -> this.off; 1 -> this.on; else -> v.toString() }
        return BthomeObject(id, ordinal, name, BthomeKind.BINARY, label, state = v)
    }
}
