/*
 * Keeps one crash note on disk and shows it to the user. install wraps the default uncaught
 * exception handler, which writes and syncs a note file on a Java crash. pending prefers that note
 * over the newest system-recorded exit that CrashReport accepts. dismiss deletes the note and
 * stores the exit timestamp in a second file, and readSeen passes that timestamp to showExit
 * later.
 */
package app.veltaza.crash

import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import app.veltaza.BuildConfig
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keeps a local note of the last crash for the user to file: a Java crash caught
 * by the default uncaught exception handler, or a process exit the system
 * recorded (Android 11 and later).
 */
object CrashNotes {

    private const val NOTE = "crash-note.txt"
    private const val SEEN = "crash-exit-seen.txt"
    /**
     * Set by the first crash and never reset, so only one note is written per process.
     */
    private val writing = AtomicBoolean(false)

    fun install(app: Application) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Installing twice would otherwise chain this handler to itself.
        if (previous is Handler) return
        Thread.setDefaultUncaughtExceptionHandler(Handler(app, previous))
    }

    /** What the user could file, or null. */
    fun pending(context: Context): Pending? {
        val java = readNote(context)
        val exit = readExit(context)
        if (java == null && exit == null) return null
        // The Java note wins when both exist. exitAt is 0 when there is no exit, and dismiss then
        // skips writing the seen file.
        return Pending(
            text = java ?: exit!!.text,
            exitAt = exit?.at ?: 0L,
        )
    }

    /** Forget what has been filed. [exitAt] is the newest exit seen. */
    fun dismiss(context: Context, exitAt: Long) {
        noteFile(context).delete()
        if (exitAt > 0) runCatching { seenFile(context).writeText(exitAt.toString()) }
    }

    @Throws(IOException::class)
    private fun write(context: Context, thread: Thread, error: Throwable) {
        val trace = StringWriter().also { error.printStackTrace(PrintWriter(it)) }
        val text = CrashReport.text(
            BuildConfig.VERSION_NAME,
            BuildConfig.VERSION_CODE,
            Build.MANUFACTURER.orEmpty(),
            Build.MODEL.orEmpty(),
            Build.VERSION.RELEASE.orEmpty(),
            Build.VERSION.SDK_INT,
            CrashReport.timeLabel(System.currentTimeMillis()),
            "Java crash",
            "Thread: ${thread.name}\n${trace.toString().take(12_000)}",
        )
        // Synced so the note survives the process going down right after.
        FileOutputStream(noteFile(context)).use { out ->
            out.write(text.toByteArray(Charsets.UTF_8))
            out.fd.sync()
        }
    }

    private fun readNote(context: Context): String? {
        val file = noteFile(context)
        if (!file.isFile) return null
        // Reads at most 16,000 characters. A failed read, or a note that is blank after trimming,
        // counts as no note.
        return runCatching { file.readText().take(16_000).trim() }
            .getOrNull()?.takeIf { it.isNotEmpty() }
    }

    private fun readExit(context: Context): Exit? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return null
        // Only the newest exit record is read, because the limit is 1.
        val exit = activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 1)
            .firstOrNull() ?: return null
        // Exits that CrashReport.kind does not classify are not reported.
        val source = CrashReport.kind(exit.reason, exit.status) ?: return null
        if (!CrashReport.showExit(exit.reason, exit.status, exit.timestamp, readSeen(context))) {
            return null
        }
        // The description is kept only when it has 1 to 180 characters after trimming; otherwise
        // it becomes empty.
        val detail = exit.description?.trim().orEmpty().takeIf { it.length in 1..180 }.orEmpty()
        val trace = listOf(detail, traceOf(exit)).filter { it.isNotBlank() }.joinToString("\n")
        return Exit(
            at = exit.timestamp,
            text = CrashReport.text(
                BuildConfig.VERSION_NAME,
                BuildConfig.VERSION_CODE,
                Build.MANUFACTURER.orEmpty(),
                Build.MODEL.orEmpty(),
                Build.VERSION.RELEASE.orEmpty(),
                Build.VERSION.SDK_INT,
                CrashReport.timeLabel(exit.timestamp),
                source,
                trace,
            ),
        )
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun traceOf(exit: ApplicationExitInfo): String {
        val bytes = runCatching {
            exit.traceInputStream?.use { stream ->
                // A single read of at most 8 KiB.
                val buffer = ByteArray(8_192)
                // A single read can return fewer bytes than the stream holds. copyOf trims the
                // buffer to what was read.
                val read = stream.read(buffer)
                if (read <= 0) null else buffer.copyOf(read)
            }
        }.getOrNull() ?: return ""
        val asText = CrashReport.usableText(bytes) ?: return ""
        return CrashReport.traceLines(asText)
    }

    private fun readSeen(context: Context): Long = runCatching {
        // A missing or unparsable file yields 0.
        seenFile(context).readText().trim().toLong()
    }.getOrNull() ?: 0L

    private fun noteFile(context: Context) = File(context.filesDir, NOTE)
    private fun seenFile(context: Context) = File(context.filesDir, SEEN)

    data class Exit(val at: Long, val text: String)

    data class Pending(val text: String, val exitAt: Long)

    class Handler(
        private val app: Application,
        private val previous: Thread.UncaughtExceptionHandler?,
    ) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, error: Throwable) {
            // If two threads crash at once, only the first one writes. Every thread still reaches
            // the previous handler.
            if (writing.compareAndSet(false, true)) {
                runCatching { write(app, thread, error) }
            }
            // Hand on to the previous handler so the usual crash handling still runs.
            previous?.takeIf { it !== this }?.uncaughtException(thread, error)
        }
    }
}
