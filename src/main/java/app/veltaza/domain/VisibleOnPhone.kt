package app.veltaza.domain

/**
 * True when this phone can find the fleet at all: at least one of its rules is switched on and is
 * a rule this build reads (a rule carried verbatim from a newer catalog matches nothing here).
 */
fun Fleet.visibleOnPhone(): Boolean = rules.any { it.enabled && it.foreign == null }
