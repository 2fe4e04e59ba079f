package app.veltaza.domain

import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction
import java.util.Locale
import kotlin.text.Charsets
import kotlinx.serialization.json.Json

/**
 * The names written as `{name}` in [text], in order of first appearance.
 */
fun placeholderNames(text: String): Set<String> {
    // LinkedHashSet keeps first-appearance order; a name repeated in the text counts once.
    val out = LinkedHashSet<String>()
    for (m in Regex("\\{([A-Za-z][A-Za-z0-9_]*)\\}").findAll(text)) out.add(m.groupValues[1])
    return out
}

/**
 * Language packs: files that translate the user interface.
 *
 * Every line of a pack is checked against the English source. A key that is
 * unknown is ignored, and a key that is missing or fails a check stays English.
 * Settings and signature files are rejected with a message that names what they are.
 *
 * Parse (stage one) reads the metadata and counts for a preview. Recheck (stage two)
 * checks the file again before its lines are used.
 */
object LanguagePack {

    /** Largest accepted file, in bytes. */
    const val MAX_BYTES: Int = 360_448
    /** Most keys a pack may carry. */
    const val MAX_KEYS: Int = 2_400
    /** Longest language name. */
    const val MAX_NAME: Int = 40
    /**
     * This bounds both writtenFor and the language tag.
     */
    const val MAX_WRITTEN_FOR: Int = 32

    /**
     * encodeDefaults writes every field of the template. prettyPrint keeps the template readable
     * for hand editing.
     */
    val json: Json = Json {
        prettyPrint = true
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /** `{identifier}` in the English source. */
    private val token = Regex("""\{([A-Za-z][A-Za-z0-9_]*)\}""")
    /**
     * The tag is a language code plus up to two subtags, for example "pt-BR" or "zh-Hant-TW".
     */
    private val tagRe = Regex("""^[A-Za-z]{2,8}(-[A-Za-z0-9]{1,8}){0,2}$""")

    /** Stage one, from the picked bytes. */
    fun parse(bytes: ByteArray): LanguageParse {
        if (bytes.isEmpty()) return LanguageParse.Reject("language.err.empty")
        // Size is checked before decoding, so an oversized file is never turned into a string.
        if (bytes.size > MAX_BYTES) return LanguageParse.Reject("language.err.large")
        val text = decodeUtf8(bytes) ?: return LanguageParse.Reject("language.err.not")
        return parse(text)
    }

    /** Stage one on already-decoded text. Surrounding whitespace and a leading BOM are dropped. */
    fun parse(text: String): LanguageParse {
        // trim() does not treat U+FEFF as whitespace, so the byte order mark is stripped in a
        // separate step.
        val trimmed = text.trim().trimStart('\uFEFF')
        if (trimmed.isEmpty()) return LanguageParse.Reject("language.err.empty")

        // One header read, so a settings file says settings and a signature file says
        // signatures, rather than a generic "not a language file".
        val header = try {
            // With ignoreUnknownKeys, this decode reads only the format field of any JSON object.
            // It runs before the full decode so that a settings or signature file gets its own
            // message instead of failing as a LanguageFile.
            json.decodeFromString(LanguageHeader.serializer(), trimmed)
        } catch (e: Exception) {
            return LanguageParse.Reject("language.err.not")
        }
        when (header.format) {
            "veltaza-settings" -> return LanguageParse.Reject("language.err.settings")
            "spectre-signatures", "veltaza-signatures" ->
                return LanguageParse.Reject("language.err.signatures")
        }
        if (header.format != "veltaza-language") {
            return LanguageParse.Reject("language.err.not")
        }

        val file = try {
            json.decodeFromString(LanguageFile.serializer(), trimmed)
        } catch (e: Exception) {
            return LanguageParse.Reject("language.err.not")
        }
        // A format version above 1 is accepted, and the preview flags it.
        if (file.formatVersion < 1) return LanguageParse.Reject("language.err.not")
        if (file.strings.size > MAX_KEYS) return LanguageParse.Reject("language.err.not")

        // The language name is free text, so it is cleaned of controls and
        // Bidi marks and bounded in length.
        val language = clean(file.language, keepNewlines = false).trim()
        if (language.isEmpty() || language.length > MAX_NAME) {
            return LanguageParse.Reject("language.err.not")
        }

        // A bad tag or writtenFor becomes null; it does not reject the pack.
        val tag = file.languageTag?.trim()?.takeIf {
            it.isNotEmpty() && it.length <= MAX_WRITTEN_FOR && tagRe.matches(it)
        }
        val writtenFor = file.writtenFor?.trim()?.takeIf { it.isNotEmpty() && it.length <= MAX_WRITTEN_FOR }

        val accepted = acceptLines(file.strings)
        // A pack in which every line fails is refused outright.
        if (accepted.accepted.isEmpty()) return LanguageParse.Reject("language.err.none")

        // English lines added after the version this pack was written for, and not
        // translated by it. Only named when the pack says which version that was.
        val packVersion = writtenFor?.let { parseVersion(it) }
        // A line whose addedIn does not parse is never listed. For example, with a pack written
        // for 0.5.0, a line added in 0.6 compares [0,6] with [0,5,0], gives a positive result, and
        // is listed unless the pack translated it.
        val newKeys = if (packVersion == null) emptyList() else EnglishCopy.lines.mapNotNull { line ->
            val addedIn = versionOf(line.addedIn) ?: return@mapNotNull null
            if (line.key in accepted.accepted) return@mapNotNull null
            if (compareVersion(addedIn, packVersion) > 0) line.key else null
        }.sorted()

        // These are English keys absent from the file. A key that is present but rejected is
        // listed under its issue, not here.
        val missing = EnglishCopy.lines.map { it.key }.filter { it !in file.strings.keys }.sorted()

        return LanguageParse.Ok(
            LanguagePreview(
                language,
                tag,
                writtenFor,
                file.formatVersion,
                accepted.accepted,
                accepted.accepted.size,
                EnglishCopy.lines.size - accepted.accepted.size,
                accepted.ignored,
                if (packVersion == null) null else newKeys.size,
                file.formatVersion > 1,
                accepted.issues,
                missing,
                newKeys,
            ),
        )
    }

    /**
     * Stage two. Checks the file again before its lines are used. Null means the
     * check failed and the import does not happen.
     */
    fun recheck(file: LanguageFile): Map<String, String>? {
        // The header-only format checks, tag and writtenFor are not repeated here. When no line
        // passes, an empty map comes back, not null.
        if (file.format != "veltaza-language" || file.formatVersion < 1) return null
        if (file.strings.size > MAX_KEYS) return null
        val language = clean(file.language, keepNewlines = false).trim()
        if (language.isEmpty() || language.length > MAX_NAME) return null
        return acceptLines(file.strings).accepted
    }

    /** A plain-text report of what a pack imports and which keys stay English, and why. */
    fun report(preview: LanguagePreview, phoneVersion: String): String {
        val tooLong = preview.issues.filterIsInstance<LanguageIssue.TooLong>().sortedBy { it.key }
        val placeholders = preview.issues.filterIsInstance<LanguageIssue.Placeholder>().sortedBy { it.key }
        val unknown = preview.issues.filterIsInstance<LanguageIssue.Unknown>().map { it.key }.sorted()
        val blank = preview.issues.filterIsInstance<LanguageIssue.Blank>().map { it.key }.sorted()
        val newline = preview.issues.filterIsInstance<LanguageIssue.Newline>().map { it.key }.sorted()
        val imported = preview.accepted.keys.sorted()
        return buildString {
            appendLine("Veltaza language pack report")
            appendLine()
            appendLine("Language: ${preview.language}")
            preview.languageTag?.let { appendLine("Tag: $it") }
            preview.writtenFor?.let { appendLine("Written for $it. This phone is $phoneVersion.") }
            appendLine()
            appendLine("A key that is too long, blank, or has the wrong placeholders stays English.")
            appendLine()
            appendLine("Imported: ${imported.size}")
            appendLine("Too long: ${tooLong.size}")
            appendLine("Missing: ${preview.missingKeys.size}")
            appendLine("Wrong placeholders: ${placeholders.size}")
            appendLine("Unknown keys: ${unknown.size}")
            appendLine("Blank: ${blank.size}")
            appendLine("Extra line breaks: ${newline.size}")
            if (preview.newSince != null) {
                appendLine("New since this pack: ${preview.newKeys.size}")
            }
            section(this, "Too long", tooLong.map { it.key }) { key ->
                val issue = tooLong.first { it.key == key }
                "${issue.length} characters. The limit is ${issue.cap}."
            }
            section(this, "Wrong placeholders", placeholders.map { it.key }) { key ->
                val expected = placeholders.first { it.key == key }.expected.sorted()
                if (expected.isEmpty()) {
                    "Keep the same placeholders as the English line."
                } else {
                    "Keep " + expected.joinToString(", ") { "{$it}" } + "."
                }
            }
            section(this, "Extra line breaks", newline)
            section(this, "Blank", blank)
            section(this, "Unknown keys", unknown)
            section(this, "Missing", preview.missingKeys)
            if (preview.newSince != null) {
                section(this, "New since this pack", preview.newKeys)
            }
            section(this, "Imported", imported)
        }
    }

    /** A titled list of keys, each optionally followed by a detail line. Nothing when empty. */
    private fun section(out: StringBuilder, title: String, keys: List<String>, detail: ((String) -> String)? = null) {
        if (keys.isEmpty()) return
        out.appendLine()
        out.appendLine(title)
        for (key in keys) {
            out.appendLine(key)
            if (detail != null) {
                out.appendLine(detail(key))
            }
        }
    }

    /** The exportable template, generated from this build's English source. */
    fun template(versionName: String): String {
        // LinkedHashMap keeps the template in English source order.
        val strings = LinkedHashMap<String, String>(EnglishCopy.lines.size)
        val slots = LinkedHashMap<String, String>(EnglishCopy.lines.size)
        val caps = LinkedHashMap<String, Int>(EnglishCopy.lines.size)
        for (line in EnglishCopy.lines) {
            strings[line.key] = line.text
            slots[line.key] = EnglishCopy.slotName(line.slot)
            caps[line.key] = EnglishCopy.cap(line)
        }
        val file = LanguageTemplateFile("veltaza-language", 1, "English", "en", versionName, slots, caps, strings)
        return json.encodeToString(LanguageTemplateFile.serializer(), file)
    }

    /**
     * The bundled translation for a locale. Serbian in Montenegro and Montenegrin
     * get the Croatian translation, and the Norwegian variants get Bokmål. Null
     * means English, which covers Serbian, Luxembourgish, English, and languages
     * with no bundled copy.
     */
    fun bundledTag(locale: Locale): String? {
        // Locale.US keeps the case mapping fixed, so a Turkish default locale cannot turn an 'i'
        // in a code into a dotless or dotted variant.
        val lang = locale.language.lowercase(Locale.US)
        val country = locale.country.uppercase(Locale.US)

        // This must come before the general Serbian rule below, which returns English.
        if (lang == "sr" && country == "ME") return "hr"
        if (lang == "cnr") return "hr"
        // An empty language, as in Locale.ROOT, means English.
        if (lang == "sr" || lang == "lb" || lang == "en" || lang.isEmpty()) return null
        return when (lang) {
            "nb", "nn", "no" -> "nb"
            in supported -> lang
            else -> null
        }
    }

    /** The first-run door shows only when there is something to offer. */
    fun showImportDoor(locale: Locale, hasPack: Boolean, hasSaved: Boolean): Boolean {
        if (hasPack || hasSaved) return false
        // Only a locale with no bundled translation is offered an import.
        if (locale.language.equals("en", ignoreCase = true)) return false
        return bundledTag(locale) == null
    }

    /** Fill `{name}` into a sentence. The sentence is returned unchanged when a value is missing. */
    fun fill(template: String, values: Map<String, String>): String {
        // The check is all-or-nothing: one absent value leaves every placeholder unfilled.
        val placeholders = placeholderNames(template)
        for (name in placeholders) {
            if (name !in values) return template
        }
        val out = StringBuilder(template.length)
        var i = 0
        while (i < template.length) {
            val open = template.indexOf('{', i)
            if (open < 0) {
                out.append(template, i, template.length)
                break
            }
            out.append(template, i, open)
            val match = token.find(template, open)
            // A '{' that does not open a valid token is copied as is. With name=Ana, "Hi {name},
            // {1}" becomes "Hi Ana, {1}".
            if (match != null && match.range.first == open) {
                val name = match.groupValues[1]
                out.append(values[name] ?: match.value)
                i = match.range.last + 1
            } else {
                out.append(template[open])
                i = open + 1
            }
        }
        return out.toString()
    }

    /**
     * Drop the Bidi controls, the byte order mark, the NUL and other C0 and C1
     * controls, and the carriage return. Newlines are dropped too unless
     * [keepNewlines] is set.
     */
    fun clean(raw: String, keepNewlines: Boolean): String {
        val out = StringBuilder(raw.length)
        for (ch in raw) {
            if (ch == '\r') continue
            if (ch == '\n') {
                if (keepNewlines) out.append('\n')
                continue
            }
            if (ch == '\uFEFF' || ch == '\u200E' || ch == '\u200F') continue
            if (ch in '\u202A'..'\u202E') continue
            if (ch in '\u2066'..'\u2069') continue
            // This also drops tab, since it is below space. C1 controls and other format
            // characters are removed by the General_Category check below.
            if (ch < ' ' || ch == '\u007F') continue
            // Control and format characters, by General_Category.
            val type = Character.getType(ch)
            if (type == Character.CONTROL.toInt() || type == Character.FORMAT.toInt()) continue
            out.append(ch)
        }
        return out.toString()
    }

    /**
     * A version as comparable parts. Dot-separated digits, so `0.6.0` is above
     * `0.5.0`. Null when the text is not such a version.
     */
    fun parseVersion(raw: String): List<Int>? {
        val s = raw.trim()
        if (s.isEmpty()) return null
        if (!s.all { it.isDigit() || it == '.' }) return null
        if (s.startsWith('.') || s.endsWith('.') || s.contains("..")) return null
        // This return null exits parseVersion itself. A part too large for an Int makes the whole
        // version null.
        return s.split('.').map { it.toIntOrNull() ?: return null }
    }

    /** Compares part by part; a shorter version pads with zero. */
    fun compareVersion(left: List<Int>, right: List<Int>): Int {
        val n = maxOf(left.size, right.size)
        for (i in 0 until n) {
            // Missing parts count as zero, so 1.0 and 1.0.0 compare equal.
            val cmp = (left.getOrNull(i) ?: 0) - (right.getOrNull(i) ?: 0)
            if (cmp != 0) return cmp
        }
        return 0
    }

    private fun versionOf(raw: String): List<Int>? = parseVersion(raw)

    private fun acceptLines(raw: Map<String, String>): AcceptedLines {
        val accepted = LinkedHashMap<String, String>()
        val issues = ArrayList<LanguageIssue>()
        for ((key, value) in raw) {
            // An unknown key is ignored and recorded as an issue.
            val line = EnglishCopy.byKey[key]
            if (line == null) {
                issues += LanguageIssue.Unknown(key)
                continue
            }
            // The raw value is checked before clean(), because clean() would silently drop the
            // break. A lone '\r' counts as a line break too.
            if (value.any { it == '\n' || it == '\r' } && !line.text.contains('\n')) {
                issues += LanguageIssue.Newline(key)
                continue
            }
            val clean = clean(value, keepNewlines = line.text.contains('\n')).trim()
            val cap = EnglishCopy.cap(line)
            // Only one issue is recorded per key. Blank is checked first, then length, then
            // placeholders.
            when {
                clean.isEmpty() -> issues += LanguageIssue.Blank(key)
                clean.length > cap -> issues += LanguageIssue.TooLong(key, clean.length, cap)
                else -> {
                    // Every key in EnglishCopy.byKey must have an entry in
                    // EnglishCopy.placeholders, or getValue throws.
                    val expected = EnglishCopy.placeholders.getValue(key)
                    // Both a missing placeholder and an extra one reject the line.
                    if (placeholderNames(clean) != expected) {
                        issues += LanguageIssue.Placeholder(key, expected)
                    } else {
                        accepted[key] = clean
                    }
                }
            }
        }
        // ignored counts issues of every kind, not only unknown keys.
        return AcceptedLines(accepted, issues.size, issues)
    }

    private fun decodeUtf8(bytes: ByteArray): String? = try {
        // REPORT makes malformed UTF-8 fail instead of being replaced with U+FFFD.
        val decoder = Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
        decoder.decode(ByteBuffer.wrap(bytes)).toString()
    } catch (e: CharacterCodingException) {
        null
    }

    // The language codes that have a bundled translation of their own.
    private val supported = setOf(
        "bg", "cs", "da", "de", "el", "es", "et", "fi", "fr", "hr", "hu", "is", "it",
        "ja", "lt", "lv", "mk", "nl", "pl", "pt", "ro", "sk", "sl", "sq", "sv", "tr",
    )

    data class AcceptedLines(
        val accepted: Map<String, String>,
        val ignored: Int,
        val issues: List<LanguageIssue>,
    )
}
