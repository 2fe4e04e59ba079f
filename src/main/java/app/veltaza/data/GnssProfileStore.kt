package app.veltaza.data

import android.content.Context
import app.veltaza.domain.GnssPhoneProfile
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

/** Keeps the phone's GNSS profile as JSON in the app's files directory. */
class GnssProfileStore(context: Context) {
    private val file = File(context.filesDir, "gnss-phone.json")
    /**
     * Unknown keys are ignored so a file with extra fields still loads; defaults are written so
     * every field is stored.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * Reads the file on the constructing thread. A missing or unparseable file yields null.
     */
    private val _profile = MutableStateFlow(read())
    val profile: StateFlow<GnssPhoneProfile?> = _profile.asStateFlow()

    fun save(profile: GnssPhoneProfile) {
        // A failed write is swallowed.
        runCatching { file.writeText(json.encodeToString(GnssPhoneProfile.serializer(), profile)) }
        _profile.value = profile // observers learn even if the write itself was refused
    }

    private fun read(): GnssPhoneProfile? =
        if (!file.exists()) null
        else runCatching { json.decodeFromString(GnssPhoneProfile.serializer(), file.readText()) }.getOrNull()
}
