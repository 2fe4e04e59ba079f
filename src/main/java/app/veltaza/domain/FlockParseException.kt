package app.veltaza.domain

/**
 * Thrown when a response is not a usable body.
 */
class FlockParseException(message: String) : Exception(message)
