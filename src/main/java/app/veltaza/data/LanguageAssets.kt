package app.veltaza.data

interface LanguageAssets {
    /**
     * The return type is not nullable, so an implementation must either return bytes or throw.
     */
    fun read(name: String): ByteArray
}
