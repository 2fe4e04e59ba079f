package app.veltaza.domain

/** The four things a language pack names. */
enum class LanguageSlot { TAB, CLASSCHIP, CONTROL, BODY }
