package app.veltaza.ui

import androidx.activity.viewModelOf
import app.veltaza.domain.EnglishCopy
import app.veltaza.ui.screen.SettingsDriver
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A key the code hands to LanguageText shows as English words, never as the key itself. */
@RunWith(RobolectricTestRunner::class)
class EnglishLinesTest {

    @Test
    fun everyLiteralKeyPassedToTheLookupHasAnEnglishLine() {
        // The first argument of a call (one bracket deep), and in it each quoted string that is not
        // a `when` branch's match.
        val call = """\.text\(((?:[^(),"]|"[^"]*"|\([^()]*\))*)"""
        val quoted = Regex(""""((?:[^"\\]|\\.)*)"(\s*->)?""")
        val keys = File("src/main/java").walk().filter { it.extension == "kt" }.flatMap { file ->
            val source = file.readText()
            // A file may name the object under a local, as in `val t = LanguageText`.
            val names = listOf("LanguageText") +
                Regex("""val (\w+) = LanguageText\s*$""", RegexOption.MULTILINE).findAll(source).map { it.groupValues[1] }
            Regex("""\b(?:${names.joinToString("|")})$call""").findAll(source)
                .flatMap { quoted.findAll(it.groupValues[1]) }
                .filter { it.groupValues[2].isEmpty() && '$' !in it.groupValues[1] }
                .map { "${file.name}: ${it.groupValues[1]}" }
        }.toList()
        assertTrue(keys.size > 1000)
        assertEquals(emptyList<String>(), keys.filter { it.substringAfter(": ") !in EnglishCopy.byKey })
    }

    @Test
    fun theClearLogRenameAndScanningDialogsShowWords() {
        val s = SettingsDriver()
        val vm = viewModelOf(s.activity, VeltazaViewModel::class)
        val key = Regex("""[a-z][a-z0-9]*(\.[a-z0-9_]+)+""")
        fun shows(vararg words: String) {
            assertEquals(emptyList<String>(), words.filter { it !in s.texts() } + s.texts().filter { key.matches(it) })
        }
        // Reports › Sits: a saved sit renamed through its prompt.
        s.screen.tap("Reports")
        vm.startSit("Ridge")
        s.screen.settle(30).tap("End this sit").settle(30).tap("Sits")
        s.tap("Rename")
        shows("Rename sit", "Rename", "Cancel")
        s.tapLast("Cancel")
        // Reports › Log Export › the clear prompt.
        s.screen.scrollTo("Log Export").click("Log Export").settle(10)
        s.tap("Reset / clear log")
        shows("Clear the log?", "Clear log", "Cancel")
        s.tapLast("Cancel")
        s.activity.onBackPressed()
        // Settings › Scanning: the Wi-Fi and battery prompts.
        s.open("Scanning").toggle("Faster Wi-Fi AP scans")
        shows("Faster Wi-Fi AP scans", "Open developer options", "Not now")
        s.tapLast("Not now")
        s.toggle("Allow background usage")
        shows("Allow background usage", "Open Android settings", "Not now")
    }
}
