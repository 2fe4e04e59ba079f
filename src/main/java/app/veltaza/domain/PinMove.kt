package app.veltaza.domain

/** A twin pin after a hear, and what the hear does with it on the TAK feed. */
data class PinMove(val pin: TwinPin, val action: TakHeardHere)
