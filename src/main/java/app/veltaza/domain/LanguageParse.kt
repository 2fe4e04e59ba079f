package app.veltaza.domain

/** What the import yields, before the operator confirms the change. */
sealed class LanguageParse {
    /** [messageKey] names the message shown for the refusal. */
    data class Reject(val messageKey: String) : LanguageParse()
    /**
     * Ok holds only a preview; the operator still has to confirm the change.
     */
    data class Ok(val preview: LanguagePreview) : LanguageParse()
}
