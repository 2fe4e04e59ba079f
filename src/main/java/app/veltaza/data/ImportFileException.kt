package app.veltaza.data

/** An import failure; [key] names the message to show for it. */
class ImportFileException(val key: String) : Exception()
