package app.veltaza.data

import app.veltaza.domain.BundledLanguages
import app.veltaza.domain.LanguageFile
import app.veltaza.domain.LanguagePack
import app.veltaza.domain.LanguageParse
import app.veltaza.domain.LanguagePreview
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException

/**
 * Keeps the language choice and any imported pack on disk and resolves them into a
 * [LanguageSnapshot]. Bundled packs are read from assets.
 */
class LanguageStore(private val file: File, private val assets: LanguageAssets) {

    private var disk: LanguageDisk = LanguageDisk()
    private var snapshot: LanguageSnapshot = LanguageSnapshot()

    /** Read the disk and resolve against the phone's locale. */
    fun load(phone: Locale): LanguageSnapshot {
        // resolve reads disk, so disk must be loaded first. resolve may also rewrite the file when
        // a stored pack is dropped.
        disk = readDisk()
        snapshot = resolve(phone)
        return snapshot
    }

    /**
     * Returns the last resolved snapshot without touching the disk.
     */
    fun current(): LanguageSnapshot = snapshot

    /** Record a follow-the-phone, English or bundled choice. Ignored while an imported
     * pack is active, or for an unknown choice. */
    fun choose(choice: String, phone: Locale): LanguageSnapshot {
        // While a pack is imported, its strings win over any choice, so the stored choice stays
        // unchanged until remove().
        if (snapshot.imported) return snapshot
        val valid = choice == "follow" || choice == "en" ||
            BundledLanguages.contains(choice)
        if (!valid) return snapshot
        disk = disk.copy(choice = choice)
        save()
        snapshot = resolve(phone)
        return snapshot
    }

    /**
     * Install a confirmed import, replacing any earlier pack. If the write fails, the
     * in-memory disk state is rolled back so it never differs from the file.
     */
    fun confirm(preview: LanguagePreview, phone: Locale): LanguageSnapshot {
        val before = disk
        disk = disk.copy(
            pack = LanguageFile(
                format = "veltaza-language",
                formatVersion = 1,
                language = preview.language,
                languageTag = preview.languageTag,
                writtenFor = preview.writtenFor,
                strings = preview.accepted,
            ),
        )
        try {
            save()
        } catch (e: CancellationException) {
            disk = before
            throw e
        } catch (e: Exception) {
            disk = before // the write failed: memory must not outrun the file
            throw e
        }
        snapshot = resolve(phone)
        return snapshot
    }

    /** Remove the imported pack and go back to following the phone. */
    fun remove(phone: Locale): LanguageSnapshot {
        // Removing the pack also resets the choice to "follow", even if English or a bundled
        // language was chosen before.
        disk = disk.copy(choice = "follow", pack = null)
        save()
        snapshot = resolve(phone)
        return snapshot
    }

    /** Dismiss the import door without choosing a language. */
    fun dismissDoor(phone: Locale): LanguageSnapshot {
        disk = disk.copy(doorDismissed = true)
        save()
        snapshot = resolve(phone)
        return snapshot
    }

    /** Mark a bundled language's AI bridge as seen. */
    fun markAiSeen(tag: String, phone: Locale): LanguageSnapshot {
        // A blank or already-seen tag returns early without a write.
        if (tag.isBlank() || tag in disk.aiSeen) return snapshot
        disk = disk.copy(aiSeen = disk.aiSeen + tag)
        save()
        snapshot = resolve(phone)
        return snapshot
    }

    /** Resolve what to speak. An imported pack that fails its recheck or is empty is
     * dropped and the choice falls back to English. */
    private fun resolve(phone: Locale): LanguageSnapshot {
        // A pack that fails its recheck or has no strings is cleared and saved through
        // englishFallback. The recursive resolve then ends, because pack is null.
        disk.pack?.let { pack ->
            val strings = LanguagePack.recheck(pack)
                ?: return englishFallback(phone)
            if (strings.isEmpty()) return englishFallback(phone) // an empty file speaks nothing
            return LanguageSnapshot(
                choice = disk.choice,
                doorDismissed = disk.doorDismissed,
                aiSeen = disk.aiSeen.toSet(),
                activeTag = LanguagePack.clean(pack.language, false).trim(),
                activeBundled = null,
                activeName = LanguagePack.clean(pack.language, false).trim(),
                speakingBundled = false,
                strings = strings,
                showImportDoor = false,
                showAiBridge = false,
            )
        }
        // A stored choice that is not "follow", "en" or a bundled tag resolves to null and speaks
        // English.
        val bundled = when (disk.choice) {
            "follow" -> LanguagePack.bundledTag(phone)
            "en" -> null
            else -> disk.choice.takeIf { BundledLanguages.contains(it) }
        }
        // A bundled tag whose asset is missing or fails to parse also speaks English, with
        // activeBundled left null.
        val bridge = bundled?.let(::readBundled)
        val speaking = bridge != null
        return LanguageSnapshot(
            choice = disk.choice,
            doorDismissed = disk.doorDismissed,
            aiSeen = disk.aiSeen.toSet(),
            activeTag = null,
            activeBundled = bundled?.takeIf { speaking },
            activeName = if (speaking) BundledLanguages.english(bundled!!) else "English",
            speakingBundled = speaking,
            strings = bridge?.accepted ?: emptyMap(),
            showImportDoor = LanguagePack.showImportDoor(phone, disk.doorDismissed, false),
            // Offered until the bundled language is marked seen.
            showAiBridge = speaking && bundled != null && bundled !in disk.aiSeen,
        )
    }

    /** Drop a broken import and switch to English, persisting it so it survives a
     * restart. */
    private fun englishFallback(phone: Locale): LanguageSnapshot {
        disk = disk.copy(choice = "en", pack = null)
        save()
        return resolve(phone)
    }

    private fun readBundled(tag: String): LanguagePreview? {
        val bytes = assets.read(tag) ?: return null
        return (LanguagePack.parse(bytes) as? LanguageParse.Ok)?.preview
    }

    private fun readDisk(): LanguageDisk {
        // A missing file is a first run and gets the defaults. A file that exists but cannot be
        // read or decoded pins English instead.
        if (!file.isFile) return LanguageDisk()
        // A file that cannot be read or decoded falls back to English.
        val raw = runCatching { file.readText(Charsets.UTF_8) }.getOrNull() ?: return LanguageDisk("en")
        return runCatching { LanguagePack.json.decodeFromString(LanguageDisk.serializer(), raw) }.getOrNull()
            ?: LanguageDisk("en")
    }

    private fun save() {
        file.parentFile?.takeIf { !it.isDirectory }?.mkdirs()
        // Write to a temp file and rename it over the real one.
        val tmp = File(file.parentFile, "${file.name}.tmp")
        tmp.writeText(LanguagePack.json.encodeToString(LanguageDisk.serializer(), disk))
        // If the rename fails, the contents are copied over the real file and the temp file is
        // removed.
        if (!tmp.renameTo(file)) {
            file.writeText(tmp.readText()) // rename failed: copy the contents over instead
            tmp.delete()
        }
    }
}
