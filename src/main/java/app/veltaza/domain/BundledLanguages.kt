package app.veltaza.domain

/** The bundled languages, spelled out in one list and looked up by tag.
 *  Order is by English name. */
object BundledLanguages {

    /**
     * Keep entries in English-name order; tags must stay unique, since the lookup below keeps only
     * one entry per tag.
     */
    val all: List<BundledLanguage> = listOf(
        BundledLanguage("sq", "Shqip", "Albanian"),
        BundledLanguage("bg", "Български", "Bulgarian"),
        BundledLanguage("hr", "Hrvatski", "Croatian"),
        BundledLanguage("cs", "Čeština", "Czech"),
        BundledLanguage("da", "Dansk", "Danish"),
        BundledLanguage("nl", "Nederlands", "Dutch"),
        BundledLanguage("et", "Eesti", "Estonian"),
        BundledLanguage("fi", "Suomi", "Finnish"),
        BundledLanguage("fr", "Français", "French"),
        BundledLanguage("de", "Deutsch", "German"),
        BundledLanguage("el", "Ελληνικά", "Greek"),
        BundledLanguage("hu", "Magyar", "Hungarian"),
        BundledLanguage("is", "Íslenska", "Icelandic"),
        BundledLanguage("it", "Italiano", "Italian"),
        BundledLanguage("ja", "日本語", "Japanese"),
        BundledLanguage("lv", "Latviešu", "Latvian"),
        BundledLanguage("lt", "Lietuvių", "Lithuanian"),
        BundledLanguage("mk", "Македонски", "Macedonian"),
        BundledLanguage("nb", "Norsk", "Norwegian"),
        BundledLanguage("pl", "Polski", "Polish"),
        BundledLanguage("pt", "Português", "Portuguese"),
        BundledLanguage("ro", "Română", "Romanian"),
        BundledLanguage("sk", "Slovenčina", "Slovak"),
        BundledLanguage("sl", "Slovenščina", "Slovenian"),
        BundledLanguage("es", "Español", "Spanish"),
        BundledLanguage("sv", "Svenska", "Swedish"),
        BundledLanguage("tr", "Türkçe", "Turkish"),
    )

    /**
     * On a repeated tag associateBy keeps the last entry, so an earlier one would never be found.
     */
    private val byTag = all.associateBy { it.tag }

    /**
     * Lookup is an exact, case-sensitive match: "DE" or "de-AT" is not bundled and falls through
     * to the tag itself.
     */
    fun contains(tag: String): Boolean = tag in byTag

    /** The language's own name for [tag], or the tag itself when it is not bundled. */
    fun name(tag: String): String = byTag[tag]?.name ?: tag

    /** The English name for [tag], or the tag itself when it is not bundled. */
    fun english(tag: String): String = byTag[tag]?.english ?: tag
}
