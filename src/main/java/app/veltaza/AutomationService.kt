/*
 * Turns incoming automation intents into actions on the app's sit, scanner, log and exports, and
 * records every outcome in a status file. onStartCommand promotes the service to the foreground on
 * the first pending request, counts requests in busy, and launches a coroutine that takes the gate
 * mutex, so runAction calls never overlap. runAction builds a baseline Status and returns it with
 * a message when Automation.refusal objects; otherwise it dispatches on the parsed action, and
 * most branches end in snapshot, which rereads the live state. Exports go through writeBytes and
 * the answer through writeStatus; both stage a .tmp file in the automation folder before moving it
 * into place.
 */
package app.veltaza

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import app.veltaza.domain.Automation
import app.veltaza.domain.AutomationExport
import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.SitExport
import app.veltaza.radio.ForegroundChoice
import app.veltaza.radio.ScanService
import app.veltaza.radio.chooseForeground
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Runs automation requests one at a time and answers each with a status
 * file in the automation folder. The service stays in the foreground while
 * any request is still running.
 */
class AutomationService : LifecycleService() {

    /** Requests still running; the service leaves the foreground when this reaches zero. */
    private var busy = 0
    /**
     * A kotlinx Mutex is fair, so coroutines queued on withLock get it first come, first served;
     * launches from the main thread therefore run in the order their intents arrived.
     */
    private val gate = Mutex()

    @SuppressLint("ForegroundServiceType")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // LifecycleService needs the super call to dispatch its ON_START event; the value it
        // returns is ignored in favour of START_NOT_STICKY below.
        super.onStartCommand(intent, flags, startId)
        // Promotion happens only on the 0→1 step: with two intents in flight, the second finds
        // busy at 1 and keeps the existing notification, then busy becomes 2.
        if (busy == 0) showForeground()
        busy++
        val action = intent?.action
        // Extras are read here on the main thread, so the coroutine captures plain strings, not
        // the Intent; a missing extra is passed on as null.
        val format: String? = intent?.getStringExtra("app.veltaza.extra.FORMAT")
        val name: String? = intent?.getStringExtra("app.veltaza.extra.NAME")
        val radios: String? = intent?.getStringExtra("app.veltaza.extra.RADIOS")
        // lifecycleScope is cancelled when the service is destroyed, which cancels queued
        // requests, but the finally block below still runs for each of them.
        lifecycleScope.launch {
            try {
                // One at a time, in the order they arrived: they share a sit
                // and a scanner, so interleaving has no outcome anyone meant.
                gate.withLock {
                    // runAction runs on IO while holding the lock, so a slow export delays every
                    // request queued behind it.
                    val status = withContext(Dispatchers.IO) { runAction(action, format, name, radios) }
                    // Written before the lock is released; every request overwrites the same
                    // status.txt, so the file holds the latest answer written.
                    withContext(Dispatchers.IO) { writeStatus(status) }
                }
            } finally {
                // NonCancellable, so the count drops however the request ended.
                withContext(NonCancellable + Dispatchers.Main.immediate) {
                    // Runs on the main thread like the increment in onStartCommand. With busy at
                    // 2, the first finish leaves 1 and the service stays; the second reaches 0 and
                    // stops it.
                    busy--
                    if (busy == 0) {
                        stopForeground(STOP_FOREGROUND_REMOVE)
                        stopSelf()
                    }
                }
            }
        }
        // A killed service is not recreated, so requests queued at that moment get no status file.
        return START_NOT_STICKY
    }

    /**
     * Do what was asked, and answer with the whole state afterwards.
     */
    private suspend fun runAction(
        actionName: String?,
        formatName: String?,
        name: String?,
        radioSpec: String?,
    ): Automation.Status {
        // The cast requires the application to be VeltazaApp and throws otherwise.
        val fw = application as VeltazaApp
        // The parsed action is used only after the refusal check; the when below requires it to be
        // non-null.
        val action = Automation.action(actionName)
        // The state before anything ran, used as the answer when refused.
        val now = Automation.Status(
            ok = false,
            action = actionName.orEmpty(),
            scanning = fw.devices.stats.value.scanning,
            sit = fw.sits.ui.value.open?.name.orEmpty(),
            saved = fw.sits.newestSavedFile()?.summary?.name.orEmpty(),
            watching = onAir(fw),
        )

        // Refused before the action runs when the app's setting does not allow it.
        Automation.refusal(fw.config.settings.automationAllowed, actionName)?.let {
            // The action never runs; ok stays false and the message is refusal's text.
            return now.copy(error = it)
        }

        return when (checkNotNull(action)) {
            Automation.Action.START_SIT -> {
                // A missing NAME extra becomes the empty string; when startNamedSit returns false,
                // the answer is ok=false with "A sit is already open."
                val started = fw.startNamedSit(name.orEmpty())
                snapshot(fw, actionName, started, message = if (started) "" else "A sit is already open.")
            }
            Automation.Action.STOP_SIT -> {
                // The ended sit's file and format are reported as file and format.
                val sit = fw.endOpenSit()
                snapshot(
                    fw, actionName, sit.ended,
                    path = sit.file, format = sit.format,
                    message = if (sit.ended) "" else "No sit is open.",
                )
            }
            Automation.Action.EXPORT_SIT -> exportSit(fw, actionName, formatName, radioSpec)
            Automation.Action.EXPORT_LOG -> exportLog(fw, actionName, formatName, radioSpec)
            Automation.Action.START_SCAN -> {
                // Started on the main thread; startForegroundService obliges ScanService to
                // promote itself to the foreground promptly after it starts.
                withContext(Dispatchers.Main.immediate) {
                    ContextCompat.startForegroundService(
                        this@AutomationService,
                        Intent(this@AutomationService, ScanService::class.java),
                    )
                }
                // Reports that the scan was asked for, not that it is running.
                snapshot(fw, actionName, ok = true)
            }
            Automation.Action.STOP_SCAN -> {
                withContext(Dispatchers.Main.immediate) {
                    stopService(Intent(this@AutomationService, ScanService::class.java))
                }
                snapshot(fw, actionName, ok = true)
            }
            // A read-only query, so ok is always true and the status is just the current state.
            Automation.Action.SCAN_STATUS -> snapshot(fw, actionName, ok = true)
            Automation.Action.CLOSE -> {
                // requestExit is called only when the application implements ExitHost; otherwise,
                // or when it returns false, closed is false.
                val closed =
                    withContext(Dispatchers.Main.immediate) { (application as? ExitHost)?.requestExit() == true }
                snapshot(
                    fw, actionName, closed,
                    message = if (closed) "" else "The screen stayed open.",
                )
            }
        }
    }

    /** The whole state, after an action has had its say. */
    private fun snapshot(
        fw: VeltazaApp,
        actionName: String?,
        ok: Boolean,
        path: String = "",
        format: String = "",
        message: String = "",
    ): Automation.Status = Automation.Status(
        ok = ok,
        action = actionName.orEmpty(),
        scanning = fw.devices.stats.value.scanning,
        sit = fw.sits.ui.value.open?.name.orEmpty(),
        saved = fw.sits.newestSavedFile()?.summary?.name.orEmpty(),
        file = path,
        format = format,
        watching = onAir(fw),
        error = message,
    )

    /**
     * Built from the live device list with the watchlist and fleets; both the baseline and
     * snapshot use it, so every answer reports it in the same form.
     */
    private fun onAir(fw: VeltazaApp): String =
        Automation.watchedOnAir(
            fw.devices.devices.value,
            fw.config.watchlist,
            fw.config.fleets,
        )

    /**
     * Exports the newest saved sit.
     */
    private suspend fun exportSit(
        fw: VeltazaApp,
        actionName: String?,
        formatName: String?,
        radioSpec: String?,
    ): Automation.Status {
        // An unknown format ends the export before any sit is read, so the status carries no
        // format name.
        val format = Automation.format(formatName)
            ?: return snapshot(fw, actionName, ok = false, message = "Unknown format.")
        // The newest saved sit is exported, not the open one; with none saved, the answer still
        // names the chosen format.
        val sit = fw.sits.newestSavedFile()
            ?: return snapshot(
                fw, actionName, ok = false, format = Automation.formatName(format),
                message = "No saved sit.",
            )
        val radios = Automation.radios(radioSpec)
        // Captured once so that nowMs and the end time agree: a sit with no endAt is exported as
        // ending now.
        val now = System.currentTimeMillis()
        // Any throw while building the bytes becomes ok=false carrying the exception message, and
        // no file is written.
        val staged = try {
            AutomationExport.sitBytes(
                kind = format,
                devices = sit.radios.map { it.toSighting() },
                path = sit.operatorPath,
                gnss = sit.gnss,
                fleets = fw.config.fleets,
                watchlist = fw.config.watchlist,
                radios = radios,
                versionName = BuildConfig.VERSION_NAME,
                deviceInfo = deviceInfo(),
                now = now,
                tag = fw.config.takInstallTag,
                callsign = fw.config.settings.takCallsign,
                sitName = sit.summary.name,
                collection = sit.collection,
                from = sit.summary.startAt,
                to = sit.summary.endAt ?: now,
                omitKeys = RadioBookmarks.exportOmitKeys(
                    fw.config.config.value.exportOmitMine,
                    fw.config.watchlist,
                ),
            )
        } catch (t: Throwable) {
            return snapshot(
                fw, actionName, ok = false, format = Automation.formatName(format),
                message = t.message.orEmpty(),
            )
        }
        // Named from format, sit name and a yyyyMMdd-HHmmss stamp; an export with the same name in
        // the same second replaces the earlier file.
        val file = try {
            writeBytes(SitExport.suggestedName(format, sit.summary.name, stamp()), staged)
        } catch (t: Throwable) {
            return snapshot(
                fw, actionName, ok = false, format = Automation.formatName(format),
                message = t.message.orEmpty(),
            )
        }
        return snapshot(fw, actionName, ok = true, path = file.absolutePath, format = Automation.formatName(format))
    }

    /**
     * The log, straight out of the spool; no sit has to be open for this.
     */
    private suspend fun exportLog(
        fw: VeltazaApp,
        actionName: String?,
        formatName: String?,
        radioSpec: String?,
    ): Automation.Status {
        val format = Automation.format(formatName)
            ?: return snapshot(fw, actionName, ok = false, message = "Unknown format.")
        // Formats that allowsLog rejects are sit-only and are refused here.
        if (!Automation.allowsLog(format)) {
            return snapshot(
                fw, actionName, ok = false, format = Automation.formatName(format),
                message = "That format is for a sit.",
            )
        }
        val radios = Automation.radios(radioSpec)
        val staged = try {
            // The catch also covers failures in writeBytes, so a write error becomes ok=false as
            // well.
            writeLog(fw, format, radios)
        } catch (t: Throwable) {
            return snapshot(fw, actionName, ok = false, format = Automation.formatName(format), message = t.message.orEmpty())
        }
        return snapshot(fw, actionName, ok = true, path = staged.absolutePath, format = Automation.formatName(format))
    }

    /**
     * Writes the spooled log, filtered to the asked radios and without the
     * omitted ones, into the automation folder.
     */
    private suspend fun writeLog(
        fw: VeltazaApp,
        format: app.veltaza.domain.LogExportKind,
        radios: app.veltaza.domain.LogExportRadios,
    ): File {
        val omitKeys = RadioBookmarks.exportOmitKeys(
            fw.config.config.value.exportOmitMine,
            fw.config.watchlist,
        )
        val logs = fw.logs
        // CSV and JSONL come from the spool's own bundle; every other format is rendered through
        // logMapText below.
        if (format == app.veltaza.domain.LogExportKind.LOG_CSV ||
            format == app.veltaza.domain.LogExportKind.LOG_JSONL
        ) {
            // With no omit keys, set is null. Otherwise it holds the keys of the radios that
            // logRadios returns for the sightings of the asked kinds.
            val omitted = if (omitKeys.isEmpty()) null else
                AutomationExport.logRadios(
                    logs.readRadios().filter { radios.matches(it.kind) },
                    omitKeys,
                ).map { it.key }.toSet()
            val bundle = logs.exportBundle(
                ndjson = format == app.veltaza.domain.LogExportKind.LOG_JSONL,
                radios = radios,
                set = omitted,
            )
            // The bundle is read whole into memory, and its file is deleted in finally, whether or
            // not the write succeeds.
            return try {
                writeBytes(
                    logs.suggestedExportName(format == app.veltaza.domain.LogExportKind.LOG_JSONL),
                    bundle.readBytes(),
                )
            } finally {
                bundle.delete()
            }
        }
        val sightings = logs.readRadios().filter { radios.matches(it.kind) }
        val filtered = AutomationExport.logRadios(sightings, omitKeys)
        val text = AutomationExport.logMapText(
            kind = format,
            pins = filtered,
            versionName = BuildConfig.VERSION_NAME,
            deviceInfo = deviceInfo(),
        )
        // A format with no geo form throws; exportLog catches this and returns it as a failed
        // status with this message.
        val name = app.veltaza.domain.GeoExport.suggestedName(
            app.veltaza.domain.GeoExport.formatOf(format)
                ?: throw IllegalStateException("That format is for a sit."),
            stamp(),
        )
        return writeBytes(name, text.toByteArray(Charsets.UTF_8))
    }

    /** Into the automation folder, through a temp file, so nothing reads a half. */
    private fun writeBytes(name: String, bytes: ByteArray): File {
        val folder = folder()
        val tmp = File(folder, "$name.tmp")
        val out = File(folder, name)
        tmp.writeBytes(bytes)
        // If an old file exists and cannot be deleted, the copy overwrites it instead.
        if (out.exists() && !out.delete()) tmp.copyTo(out, overwrite = true)
        // When the rename fails, a copy puts the bytes in place; tmp.delete then removes the
        // leftover and does nothing after a successful rename.
        if (!tmp.renameTo(out)) tmp.copyTo(out, overwrite = true)
        tmp.delete()
        return out
    }

    /** The answer, last, and complete. */
    internal fun writeStatus(status: Automation.Status) {
        // A single fixed name, so each answer replaces the last; readers see either the old or the
        // new text when the rename succeeds.
        val out = File(folder(), "status.txt")
        val tmp = File(folder(), "status.txt.tmp")
        tmp.writeText(Automation.status(status))
        if (!tmp.renameTo(out)) tmp.copyTo(out, overwrite = true)
        tmp.delete()
    }

    /** External storage where there is one, internal otherwise. */
    private fun folder(): File {
        // getExternalFilesDir returns null when shared storage is unavailable; mkdirs returning
        // false for an existing folder is harmless here.
        val base = getExternalFilesDir(null) ?: filesDir
        return File(base, "automation").apply { mkdirs() }
    }

    /**
     * A silent, ongoing notification that never alerts.
     */
    private fun showForeground() {
        // The channel must exist before a notification posted to it can be shown on Android O and
        // later.
        ensureChannel()
        val note = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_veltaza)
            .setContentTitle(getString(R.string.app_name))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .build()
        // Typed promotions are tried first; an untyped one is used only when chosen.
        val promoted = chooseForeground(Build.VERSION.SDK_INT) { fgsType ->
            postForeground(note, fgsType)
        }
        // Only an UNTYPED result calls the two-argument startForeground; any other result is taken
        // to mean the callback has already promoted the service.
        when (promoted) {
            ForegroundChoice.UNTYPED ->
                startForeground(NOTIF_ID, note)
            else -> {}
        }
    }

    /** Promotes with the given service type; false when the system refuses it. */
    private fun postForeground(note: Notification, fgsType: Int): Boolean =
        runCatching {
            // runCatching turns the system's refusal exception into false, so chooseForeground can
            // move on from this type.
            startForeground(NOTIF_ID, note, fgsType)
            true
        }.getOrDefault(false)

    private fun ensureChannel() {
        val mgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // IMPORTANCE_MIN, no badge and no sound keep the notification from drawing attention.
        mgr.createNotificationChannel(
            NotificationChannel(CHANNEL, "Automation", NotificationManager.IMPORTANCE_MIN).apply {
                setShowBadge(false)
                setSound(null, null)
            },
        )
    }

    private fun deviceInfo(): String =
        "model=${android.os.Build.MODEL},release=${android.os.Build.VERSION.RELEASE},device=${android.os.Build.DEVICE}"

    /**
     * Locale.US keeps the digits ASCII whatever the device locale; the time is local.
     */
    private fun stamp(): String =
        SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())

    companion object {
        private const val CHANNEL = "veltaza_automation"
        // Both startForeground paths use this id, so a repeated promotion updates one notification
        // rather than adding another.
        private const val NOTIF_ID = 44
    }
}
