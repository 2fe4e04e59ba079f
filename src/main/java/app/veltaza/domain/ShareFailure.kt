package app.veltaza.domain

internal object ShareFailure {

    /**
     * Maps a share failure to a localized message by checking every collected cause. It returns
     * null when no known case matches, so the caller must supply its own fallback.
     */
    fun explain(error: Throwable): String? {
        // Walk the cause chain, stopping at eight entries or when a cause repeats
        val causes = buildList {
            var cursor: Throwable? = error
            while (cursor != null && size < 8 && cursor !in this) {
                add(cursor)
                cursor = cursor.cause
            }
        }

        // An actual OutOfMemoryError anywhere in the chain is reported before any text matching
        // runs.
        if (causes.any { it is OutOfMemoryError }) return LanguageText.text("ui.share.out.of.memory")

        // The branches are tried in order, so a chain whose text names both memory and storage
        // problems reports memory.
        return when {
            causes.containsMessage("OutOfMemory") || causes.containsMessage("Failed to allocate") -> {
                LanguageText.text("ui.share.out.of.memory")
            }
            causes.containsMessage("ENOSPC") || causes.containsMessage("No space left") ||
                causes.containsMessage("Not enough space") -> {
                LanguageText.text("ui.share.out.of.storage")
            }
            causes.containsMessage("TransactionTooLarge") || causes.containsMessage("parcel size") -> {
                LanguageText.text("ui.share.too.large")
            }
            // containsMessage also checks class names, so this branch matches a wrapped
            // ActivityNotFoundException even when its message text says nothing about it.
            causes.containsMessage("ActivityNotFoundException") -> {
                LanguageText.text("ui.share.no.app")
            }
            else -> null
        }
    }

    // Matches against either the exception class name or its message, case-insensitively
    private fun List<Throwable>.containsMessage(value: String): Boolean =
        any { cause ->
            cause.javaClass.name.contains(value, ignoreCase = true) ||
                cause.message?.contains(value, ignoreCase = true) == true
        }
}
