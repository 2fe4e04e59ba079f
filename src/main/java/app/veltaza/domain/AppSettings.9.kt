package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * User-configurable settings.
 */
@Serializable
public class AppSettings {
}
