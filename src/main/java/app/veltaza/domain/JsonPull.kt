/*
 * Reads JSON from a Reader with one character of lookahead held in cur, which every method
 * inspects and advances through bump. Callers open objects with expect and walk them with
 * nextName. For each key they pick a typed reader (optionalString, optionalRaw, optionalLong,
 * readDirections, readLonLat) or skipValue, and each of these consumes exactly one value. A value
 * of the wrong type becomes a default instead of an error, while malformed or truncated input
 * throws FlockParseException. string and number share one StringBuilder and return a fresh String,
 * so a later call cannot change an earlier result.
 */
package app.veltaza.domain

import java.io.Reader

/**
 * A small forward-only JSON reader decoding one parsed value at a time.
 * Decodes \u escapes to UTF-16 chars.
 */
internal class JsonPull(private val reader: Reader) {
    /**
     * Primed in the constructor, so the first character is read when the object is built; -1 marks
     * end of input.
     */
    private var cur: Int = reader.read()

    fun peek(): Int = cur

    /**
     * Returns the current code and reads the next one; once the input ends, cur stays -1.
     */
    fun bump(): Int {
        val out = cur
        cur = reader.read()
        return out
    }

    /**
     * Drops one leading U+FEFF byte-order mark; it only has an effect before anything else is
     * read.
     */
    fun skipBom() {
        if (cur == 0xFEFF) bump()
    }

    /**
     * Skips only the four JSON whitespace characters: space, LF, CR and tab.
     */
    fun skipWs() {
        while (cur == 0x20 || cur == 0x0A || cur == 0x0D || cur == 0x09) bump()
    }

    /**
     * Any other character, including -1 at end of input, throws instead of being consumed.
     */
    fun expect(c: Char) {
        skipWs()
        if (cur != c.code) throw FlockParseException("expected $c")
        bump()
    }

    /** Next object key, or null at the object's end (consuming the brace). */
    fun nextName(): String? {
        // Commas are consumed loosely, so "{,,\"a\":1}" and a trailing comma before } are
        // accepted; the caller must consume the value after each returned key before calling
        // again.
        while (true) {
            skipWs()
            when (cur) {
                '}'.code -> {
                    bump()
                    return null
                }
                ','.code -> bump()
                '"'.code -> break
                -1 -> throw FlockParseException("truncated")
                else -> throw FlockParseException("bad object")
            }
        }
        val key = string()
        skipWs()
        if (cur != ':'.code) throw FlockParseException("expected colon")
        bump()
        return key
    }

    /**
     * Dispatches on the first character only, so a value starting with '+' or '.' is rejected as a
     * bad value.
     */
    fun skipValue() {
        skipWs()
        when (cur) {
            '{'.code -> skipObject()
            '['.code -> skipArray()
            '"'.code -> string()
            't'.code -> literal("true")
            'f'.code -> literal("false")
            'n'.code -> literal("null")
            '-'.code -> number()
            in '0'.code..'9'.code -> number()
            else -> throw FlockParseException("bad value")
        }
    }

    /**
     * Returns the string's content; any other value is skipped, so null, 5 and "" all yield "".
     */
    fun optionalString(): String {
        skipWs()
        return if (cur == '"'.code) string() else { skipValue(); "" }
    }

    /**
     * Numbers come back as their exact text, so -1.5e3 gives "-1.5e3"; null, booleans, objects and
     * arrays give "".
     */
    fun optionalRaw(): String {
        skipWs()
        return when (cur) {
            '"'.code -> string()
            'n'.code -> { literal("null"); "" }
            '-'.code, in '0'.code..'9'.code -> number()
            else -> { skipValue(); "" }
        }
    }

    /**
     * String values must parse fully: "12" gives 12 but "1.5" gives 0. Numbers with a fraction or
     * exponent go through Double and truncate toward zero, so 2.9 gives 2, -2.9 gives -2 and 1e3
     * gives 1000. Integer text beyond the Long range makes toLong throw NumberFormatException.
     */
    fun optionalLong(): Long {
        skipWs()
        return when (cur) {
            '"'.code -> string().toLongOrNull() ?: 0L
            'n'.code -> { literal("null"); 0L }
            '-'.code, in '0'.code..'9'.code -> {
                val n = number()
                if (n.contains('.') || n.contains('e') || n.contains('E')) n.toDouble().toLong()
                else n.toLong()
            }
            else -> { skipValue(); 0L }
        }
    }

    /**
     * A non-array value is skipped and yields an empty list; non-numeric elements are skipped, and
     * every element is consumed up to the closing bracket, even after four are kept.
     */
    fun readDirections(): List<Int> {
        skipWs()
        if (cur != '['.code) {
            skipValue()
            return emptyList()
        }
        bump()
        val out = ArrayList<Int>(4)
        while (true) {
            skipWs()
            when (cur) {
                ']'.code -> {
                    bump()
                    return out
                }
                ','.code -> bump()
                -1 -> throw FlockParseException("truncated")
                in '0'.code..'9'.code, '-'.code -> {
                    val degree = FlockApproach.norm(number().toDouble())
                    // Keeps a result only if norm returned non-null, it is not already present and
                    // fewer than four are held, so [90, 90, 180] keeps two entries.
                    if (degree != null && degree !in out && out.size < 4) {
                        out.add(degree)
                    }
                }
                else -> skipValue()
            }
        }
    }

    /**
     * Takes the first two numbers of an array as lon then lat. It returns null for a non-array,
     * and for an array that is empty or starts with an array, null, a string or anything else that
     * is not a number; in those cases the array is still consumed.
     */
    fun readLonLat(): Pair<Double, Double>? {
        skipWs()
        if (cur != '['.code) {
            skipValue()
            return null
        }
        bump()
        skipWs()
        if (
            cur == '['.code ||
            cur == ']'.code ||
            cur == 'n'.code ||
            cur == '"'.code
        ) {
            // Not a coordinate pair; consume this nesting level.
            finishNested(1)
            return null
        }
        val lon = if (cur == '-'.code || cur in '0'.code..'9'.code) number().toDouble()
        else {
            finishNested(1)
            return null
        }
        skipWs()
        // The comma is optional here, so "[1 2]" also yields 1.0 to 2.0.
        if (cur == ','.code) bump()
        skipWs()
        val lat = if (cur == '-'.code || cur in '0'.code..'9'.code) number().toDouble()
        else {
            finishNested(1)
            return null
        }
        // Consumes any further elements and the closing bracket.
        finishNested(1)
        return lon to lat
    }

    /**
     * Relies on nextName to consume commas and the closing brace.
     */
    private fun skipObject() {
        expect('{')
        while (nextName() != null) skipValue()
    }

    private fun skipArray() {
        expect('[')
        while (true) {
            skipWs()
            when (cur) {
                ']'.code -> {
                    bump()
                    return
                }
                ','.code -> bump()
                -1 -> throw FlockParseException("truncated")
                else -> skipValue()
            }
        }
    }

    /**
     * count is how many arrays are already open; it scans until that many are closed. Strings and
     * objects are skipped whole, so brackets inside them are not counted, and other characters are
     * stepped over one at a time without checks. With count 1 and remaining text 3,[4]] the depth
     * goes 1, 2, 1, 0.
     */
    private fun finishNested(count: Int) {
        var depth = count
        while (depth > 0) {
            when (cur) {
                '['.code -> { bump(); depth++ }
                ']'.code -> { bump(); depth-- }
                '{'.code -> skipObject()
                '"'.code -> string()
                -1 -> throw FlockParseException("truncated")
                else -> bump()
            }
        }
    }

    /**
     * Shared by string and number, which each clear it before use.
     */
    private val sb = StringBuilder()

    /**
     * Leaves cur on the character after the closing quote.
     */
    private fun string(): String {
        skipWs()
        if (cur != '"'.code) throw FlockParseException("expected string")
        bump()
        sb.setLength(0)
        while (true) {
            when {
                cur < 0 -> throw FlockParseException("unterminated string")
                cur == '"'.code -> break
                cur == '\\'.code -> {
                    bump()
                    when (cur) {
                        '"'.code -> sb.append('"')
                        '\\'.code -> sb.append('\\')
                        '/'.code -> sb.append('/')
                        'b'.code -> sb.append('\b')
                        'f'.code -> sb.append('\u000C')
                        'n'.code -> sb.append('\n')
                        'r'.code -> sb.append('\r')
                        't'.code -> sb.append('\t')
                        'u'.code -> {
                            var code = 0
                            repeat(4) {
                                bump()
                                code = (code shl 4) or hexDigit(cur)
                            }
                            sb.append(code.toChar())
                        }
                        else -> throw FlockParseException("bad escape")
                    }
                    // Moves past the escape letter or the last hex digit.
                    bump()
                }
                // Unescaped control characters below 0x20 are rejected.
                cur < 0x20 -> throw FlockParseException("raw control")
                else -> {
                    sb.append(cur.toChar())
                    bump()
                }
            }
        }
        // Consumes the closing quote.
        bump()
        return sb.toString()
    }

    /**
     * Checks the JSON number shape and returns its text. A '.' or exponent with no digit after it
     * throws. Leading zeros such as 007 pass, because the integer loop takes any run of digits.
     */
    private fun number(): String {
        skipWs()
        sb.setLength(0)
        if (cur == '-'.code) {
            sb.append('-'); bump()
        }
        if (cur !in '0'.code..'9'.code) throw FlockParseException("bad number")
        while (cur in '0'.code..'9'.code) {
            sb.append(cur.toChar()); bump()
        }
        if (cur == '.'.code) {
            sb.append('.'); bump()
            if (cur !in '0'.code..'9'.code) throw FlockParseException("bad number")
            while (cur in '0'.code..'9'.code) {
                sb.append(cur.toChar()); bump()
            }
        }
        if (cur == 'e'.code || cur == 'E'.code) {
            sb.append(cur.toChar()); bump()
            if (cur == '+'.code || cur == '-'.code) {
                sb.append(cur.toChar()); bump()
            }
            if (cur !in '0'.code..'9'.code) throw FlockParseException("bad number")
            while (cur in '0'.code..'9'.code) {
                sb.append(cur.toChar()); bump()
            }
        }
        return sb.toString()
    }

    /**
     * Does not skip whitespace, so cur must already be on the first letter; input that ends
     * partway, such as nul, throws.
     */
    fun literal(word: String) {
        for (expected in word) {
            if (cur != expected.code) throw FlockParseException("expected $word")
            bump()
        }
    }

    /**
     * Maps a hex digit to 0 to 15, so 'B' gives 11; anything else throws.
     */
    private fun hexDigit(value: Int): Int = when (value) {
        in '0'.code..'9'.code -> value - '0'.code
        in 'a'.code..'f'.code -> value - 'a'.code + 10
        in 'A'.code..'F'.code -> value - 'A'.code + 10
        else -> throw FlockParseException("bad hex")
    }

}
