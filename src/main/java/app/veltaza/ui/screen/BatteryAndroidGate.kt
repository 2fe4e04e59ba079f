package app.veltaza.ui.screen

/**
 * The two Android battery settings the scanning section mirrors, and so which one a battery
 * dialog is about: background usage, or unrestricted battery. Both open the same system page;
 * only the dialog's wording differs.
 */
internal enum class BatteryAndroidGate { BACKGROUND, UNRESTRICTED }
