/*
 * Verifies a downloaded update APK and then hands it to the system package installer. A caller
 * checks allowed and sends the user to settingsIntent when it is false. It runs trusted on the
 * file and starts viewIntent only after that passes. trusted reads package info for the archive
 * and for the installed app through the single info helper. It then compares the certificate sets
 * that currentCerts builds from signingBytes, falling back to v1 signatures.
 */
package app.veltaza.data

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import app.veltaza.domain.AppUpdate
import java.io.File

/** On-device install plumbing for the self-update flow. */
object AppUpdateInstall {

    /**
     * Whether the system will let Veltaza hand another APK to the package installer.
     */
    fun allowed(context: Context): Boolean = context.packageManager.canRequestPackageInstalls()

    /** The system settings screen where the user toggles "Install unknown apps" for Veltaza. */
    fun settingsIntent(context: Context): Intent =
        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
            // The package: URI opens this app's own toggle rather than the list of all apps.
            data = Uri.parse("package:${context.packageName}")
        }

    /**
     * Whether the downloaded [apk] is the expected update, before it is ever handed to the installer.
     * Five checks, all required:
     *
     *  1. It must look like a ZIP (an APK is one).
     *  2. The package name must be ours.
     *  3. The version name and code must match the expected ones.
     *  4. The APK must be newer than what is installed.
     *  5. Its signing certificates must match those of the installed app.
     */
    fun trusted(
        context: Context,
        apk: File,
        versionCode: Int,
        versionName: String,
    ): Boolean {
        // A file shorter than four bytes cannot hold the magic header, so it is refused before any
        // stream is opened.
        if (!apk.isFile || apk.length() < 4) return false
        val magic = ByteArray(4)
        // read may return fewer bytes than requested, or -1 at end of stream, and either case
        // counts as a failed header.
        if (apk.inputStream().use { it.read(magic) } < 4) return false
        if (!AppUpdate.apkLooksLikeZip(magic)) return false

        val pm = context.packageManager
        val archive = archiveInfo(pm, apk.absolutePath) ?: return false
        if (archive.packageName != context.packageName) return false
        if (archive.versionName != versionName) return false
        // The caller's Int is widened to Long for the comparison, so expecting 42 passes only when
        // the archive reports 42L.
        if (archive.longVersionCode != versionCode.toLong()) return false

        val current = installedInfo(pm, context.packageName) ?: return false
        val archiveCode = archive.longVersionCode
        val currentCode = current.longVersionCode
        // The archive must be strictly newer: with 41 installed, an archive at 42 passes while
        // another 41 is refused.
        if (archiveCode <= currentCode) return false

        val archiveCerts = currentCerts(archive) ?: return false
        val installedCerts = currentCerts(current) ?: return false
        // Set equality ignores signer order and collapses duplicates, so both sides must hold
        // exactly the same certificates.
        return archiveCerts == installedCerts
    }

    /** ACTION_VIEW intent opening [apk] in the system package installer via FileProvider. */
    fun viewIntent(context: Context, apk: File): Intent {
        // The authority must match a FileProvider declared as the package name plus .files for the
        // URI to be built.
        val uri = FileProvider.getUriForFile(
            context, context.packageName + ".files", apk,
        )
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // ClipData carries the URI so that the read grant flag covers it when the intent is
            // started.
            clipData = ClipData.newRawUri("Veltaza", uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val resolvers = context.packageManager
            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        // Every activity that can resolve the intent is also granted read access explicitly, on
        // top of the flag the intent carries.
        for (resolver in resolvers) {
            context.grantUriPermission(
                resolver.activityInfo.packageName, uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION,
            )
        }
        return intent
    }

    // MARK: - Signature pinning helpers

    private fun archiveInfo(pm: PackageManager, path: String): PackageInfo? = info(pm, path, true)

    private fun installedInfo(pm: PackageManager, packageName: String): PackageInfo? =
        info(pm, packageName, false)

    /** Package info for [target]: an APK file path when [fromArchive], an installed package name otherwise. */
    private fun info(pm: PackageManager, target: String, fromArchive: Boolean): PackageInfo? {
        val flags = packageInfoFlags(fromArchive)
        // From Android 13 on, the typed PackageInfoFlags overloads are used; older releases take
        // the same bits as an Int.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val typed = PackageManager.PackageInfoFlags.of(flags)
            if (fromArchive) pm.getPackageArchiveInfo(target, typed) else pm.getPackageInfo(target, typed)
        } else {
            if (fromArchive) pm.getPackageArchiveInfo(target, flags.toInt()) else pm.getPackageInfo(target, flags.toInt())
        }
    }

    /** The signing certificates of [info] as raw bytes — the v2/v3 signers where present, else the v1 set. */
    private fun currentCerts(info: PackageInfo): Set<List<Byte>>? {
        val v1 = info.signatures?.map { it.toByteArray() }
        val v2 = signingBytes(info.signingInfo)
        return certificateBytes(v2, v1)
    }

    /** Signers from a [SigningInfo] — all APK-contents signers for multi-signed APKs, the latest lineage entry otherwise. */
    private fun signingBytes(signingInfo: SigningInfo?): List<ByteArray>? {
        val info = signingInfo ?: return null
        // With several signers, every current contents signer is compared. With one signer, only
        // the last history entry counts, so earlier rotated keys play no part.
        val signers: Array<Signature>? = if (info.hasMultipleSigners()) {
            info.apkContentsSigners
        } else {
            val history = info.signingCertificateHistory
            if (history.isNullOrEmpty()) null else arrayOf(history.last())
        }
        val bytes = signers?.map { it.toByteArray() }
        // An empty list is turned into null so that certificateBytes falls back to the v1 list.
        return if (bytes.isNullOrEmpty()) null else bytes
    }
}
