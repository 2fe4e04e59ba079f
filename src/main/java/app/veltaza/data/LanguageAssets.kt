package app.veltaza.data

interface LanguageAssets {
    /** The bundled pack for [name], or null when there is none. */
    fun read(name: String): ByteArray?
}
