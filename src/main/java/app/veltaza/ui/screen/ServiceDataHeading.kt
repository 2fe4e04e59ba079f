package app.veltaza.ui.screen

import app.veltaza.domain.DeviceDetailText
import app.veltaza.domain.LanguageText
import app.veltaza.domain.RadioDb
import app.veltaza.domain.ServiceDataRecord

/** "Service data" with the short service UUID, and the service's name when it is listed. */
internal fun serviceDataHeading(svc: ServiceDataRecord): String =
    LanguageText.text("device.service.data", mapOf("id" to DeviceDetailText.uuidShort(svc.uuid))) +
        RadioDb.serviceUuid(svc.uuid)?.let { " ($it)" }.orEmpty()
