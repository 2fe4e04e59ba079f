package app.veltaza.radio

import android.content.pm.ServiceInfo
import android.os.Build

/**
 * Promotes a service to the foreground with the first service type the system accepts: location
 * (scans tagged with the phone's fix), then connected device (the radios alone). [tryType] posts
 * the notification with one type and returns false when the system refuses it (a missing
 * permission or a type the manifest does not declare).
 *
 * Before Android 10 services have no types, so the choice is [ForegroundChoice.UNTYPED] without a
 * try; so it is on 10 to 13 when both typed tries fail. From Android 14 an untyped promotion
 * throws, so then the answer is [ForegroundChoice.REFUSED].
 */
fun chooseForeground(sdk: Int, tryType: (Int) -> Boolean): ForegroundChoice = when {
    sdk < Build.VERSION_CODES.Q -> ForegroundChoice.UNTYPED
    tryType(ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION) -> ForegroundChoice.LOCATION
    tryType(ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE) -> ForegroundChoice.RADIOS
    sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> ForegroundChoice.REFUSED
    else -> ForegroundChoice.UNTYPED
}
