/*
 * Serializable choice of class, signature or both, each mapping its label to its own voice.*
 * LanguageText key.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

@Serializable
enum class AlertVoiceWhat {
    CLASS,
    SIGNATURE,
    BOTH,
    ;

    fun label(): String = when (this) {
        CLASS -> LanguageText.text("voice.class")
        SIGNATURE -> LanguageText.text("voice.signature")
        BOTH -> LanguageText.text("voice.both")
    }
}
