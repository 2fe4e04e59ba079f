package app.veltaza.ui

import app.veltaza.domain.DebriefDoc
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import java.io.File
import java.util.concurrent.CancellationException

/**
 * Writes the debrief as plain text. Each progress step checks the scope, so cancelling the
 * scope stops the write, and publishes the progress.
 */
class DebriefPlainTextWriter(
    private val dir: File,
    private val doc: DebriefDoc,
    private val file: File,
    private val model: VeltazaViewModel,
    private val writing: String,
) {
    suspend fun write(scope: CoroutineScope) {
        // The result is ignored, and a folder that already exists is fine.
        dir.mkdirs()
        doc.writePlainText(file) { frac ->
            if (!scope.isActive) throw CancellationException()
            // The writer's callback is not suspending, so runBlocking holds the writing thread
            // until each progress update is published.
            runBlocking {
                DebriefProgressPublisher(model, frac, writing).publish()
            }
        }
    }
}
