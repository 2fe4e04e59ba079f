/*
 * Enumerates the device classes a signature can assign and gives each one a localized display
 * label and a spoken label, both looked up by key through LanguageText. Values are stored by enum
 * name through SignatureClassSerializer, so an entry's name is its persisted form. BODYWORN
 * remains a real value, but folded and visible present it as WEARABLE. A new entry needs a branch
 * in both label and speechLabel, because each when lists every entry without an else.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * Unknown names decode as OTHER, so renaming or removing an entry turns values already stored into
 * OTHER without an error.
 */
@Serializable(with = SignatureClassSerializer::class)
enum class SignatureClass {
    /**
     * Declaration order sets the order of entries and therefore of visible.
     */
    FINDER, BEACON, SIGNAGE, WEARABLE, SURVEILLANCE, DRONE, HACKING, BODYWORN, LAW_ENFORCEMENT,
    VEHICLE, GLASSES, AUDIO, CAMERA, THERMOSTAT, LOCK, HEALTH, HOME, ISP, MESH,
    TWO_WAY, MILITARY, PHONE, OTHER;

    /** Localized display label. */
    fun label(): String = when (this) {
        FINDER -> LanguageText.text("class.finder")
        BEACON -> LanguageText.text("class.beacon")
        SIGNAGE -> LanguageText.text("class.signage")
        WEARABLE -> LanguageText.text("class.wearable")
        SURVEILLANCE -> LanguageText.text("class.surveillance")
        DRONE -> LanguageText.text("class.drone")
        HACKING -> LanguageText.text("class.hacking")
        BODYWORN -> LanguageText.text("class.bodyworn")
        // Keys don't always repeat the entry name: LAW_ENFORCEMENT reads class.law and TWO_WAY
        // reads class.twoway.
        LAW_ENFORCEMENT -> LanguageText.text("class.law")
        VEHICLE -> LanguageText.text("class.vehicle")
        GLASSES -> LanguageText.text("class.glasses")
        AUDIO -> LanguageText.text("class.audio")
        CAMERA -> LanguageText.text("class.camera")
        THERMOSTAT -> LanguageText.text("class.thermostat")
        LOCK -> LanguageText.text("class.lock")
        HEALTH -> LanguageText.text("class.health")
        HOME -> LanguageText.text("class.home")
        ISP -> LanguageText.text("class.isp")
        MESH -> LanguageText.text("class.mesh")
        TWO_WAY -> LanguageText.text("class.twoway")
        MILITARY -> LanguageText.text("class.military")
        PHONE -> LanguageText.text("class.phone")
        OTHER -> LanguageText.text("class.other")
    }

    /** Localized label for spoken output. */
    fun speechLabel(): String = when (this) {
        // Uses the same key scheme as label under the speech prefix, so the two key sets must be
        // kept in step.
        FINDER -> LanguageText.text("speech.finder")
        BEACON -> LanguageText.text("speech.beacon")
        SIGNAGE -> LanguageText.text("speech.signage")
        WEARABLE -> LanguageText.text("speech.wearable")
        SURVEILLANCE -> LanguageText.text("speech.surveillance")
        DRONE -> LanguageText.text("speech.drone")
        HACKING -> LanguageText.text("speech.hacking")
        BODYWORN -> LanguageText.text("speech.bodyworn")
        LAW_ENFORCEMENT -> LanguageText.text("speech.law")
        VEHICLE -> LanguageText.text("speech.vehicle")
        GLASSES -> LanguageText.text("speech.glasses")
        AUDIO -> LanguageText.text("speech.audio")
        CAMERA -> LanguageText.text("speech.camera")
        THERMOSTAT -> LanguageText.text("speech.thermostat")
        LOCK -> LanguageText.text("speech.lock")
        HEALTH -> LanguageText.text("speech.health")
        HOME -> LanguageText.text("speech.home")
        ISP -> LanguageText.text("speech.isp")
        MESH -> LanguageText.text("speech.mesh")
        TWO_WAY -> LanguageText.text("speech.twoway")
        MILITARY -> LanguageText.text("speech.military")
        PHONE -> LanguageText.text("speech.phone")
        OTHER -> LanguageText.text("speech.other")
    }

    /** Collapses BODYWORN into WEARABLE; every other class maps to itself. */
    fun folded(): SignatureClass = if (this == BODYWORN) WEARABLE else this

    /**
     * visible is a getter, so it builds a new filtered list on every access.
     */
    companion object {
        /** All classes except BODYWORN, which folds into WEARABLE. */
        val visible: List<SignatureClass> get() = entries.filterNot { it == BODYWORN }
    }
}
