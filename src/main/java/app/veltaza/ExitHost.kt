package app.veltaza

/**
 * An application that can close its screen when another app asks (the automation CLOSE action).
 */
interface ExitHost {
    /** Closes the screen; false when there was one and it could not be closed. */
    fun requestExit(): Boolean
}
