package app.veltaza.domain

/**
 * One problem with one key, named so the review can say exactly which string to fix.
 */
sealed class LanguageIssue {
    /** absent or empty */
    data class Blank(val key: String) : LanguageIssue()

    /** a line break in the value */
    data class Newline(val key: String) : LanguageIssue()

    /**
     * [placeholderNames]'s brace names do not match the [expected] ones.
     */
    data class Placeholder(val key: String, val expected: Set<String>) : LanguageIssue()

    /**
     * [length] is past [cap].
     */
    data class TooLong(val key: String, val length: Int, val cap: Int) : LanguageIssue()

    /** Not an app string. */
    data class Unknown(val key: String) : LanguageIssue()
}
