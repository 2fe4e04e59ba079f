package app.veltaza.domain

import java.net.URLEncoder
import kotlin.text.Charsets

/**
 * "Request to catalog": deep-link to a GitHub issue for a product name heard
 * repeatedly that the catalogs do not know.
 */
object CatalogRequest {

    private const val ISSUE = "https://github.com/sample-owner/Veltaza/issues/new"

    /**
     * A device is eligible to submit. Strict. Every gate must pass.
     *
     *   - BLE only. The submitted evidence is a Bluetooth identity.
     *   - Not already linked to a household-fleet signature.
     *   - [productName] passes.
     *   - Heard on two or more distinct addresses, so one randomizing device
     *     cannot alone produce a candidate.
     *
     * @param device the device being considered
     * @param peers the devices heard in the scan, to measure recurrence
     */
    fun eligible(device: Sighting, peers: List<Sighting>): Boolean {
        if (device.kind != RadioKind.BLE) return false
        if (device.fleetIds.isNotEmpty()) return false
        if (!productName(device.name, device.mac)) return false
        return addresses(device.name.trim(), peers).size >= 2
    }

    /**
     * The catalog-request URL, or null when the device is not eligible.
     *
     * The body carries the product name and the signature material and never
     * the address suffix, the phone's location, or the raw advertisement.
     */
    fun issueUrl(device: Sighting, peers: List<Sighting>): String? {
        if (!eligible(device, peers)) return null
        val name = device.name.trim()
        val title = "Catalog request: $name"
        val body = body(name, peers)
        return "$ISSUE?title=${encode(title)}&body=${encode(body)}"
    }

    /** Require the name to look like a product name rather than an address, a hex id or a house name. */
    internal fun productName(name: String, mac: String): Boolean {
        val n = name.trim()
        // The range 4..32 is inclusive at both ends.
        if (n.length !in 4..32) return false
        if (n.startsWith("<")) return false
        if (n.equals(mac, ignoreCase = true)) return false
        if (SignatureCandidates.isHouseLikeName(n)) return false
        if (SignatureCandidates.reservedNameHead(n)) return false
        if (hexTail(n)) return false
        if (hexBlob(n)) return false
        return modelShape(n)
    }

    private fun body(name: String, peers: List<Sighting>): String {
        val group = peers.filter {
            it.kind == RadioKind.BLE && it.name.trim().equals(name, ignoreCase = true)
        }
        val out = mutableListOf<String>()
        out += "Catalog request from Veltaza. A factory-style Bluetooth name heard on " +
            "${addresses(name, peers).size} addresses. Not a finished signature."
        out += ""
        out += "Name: $name"
        out += "Radio: Bluetooth"
        out += "Addresses: ${addresses(name, peers).size}"

        // Randomized addresses are skipped because their prefix names no vendor. Exactly two
        // colons keeps only three-byte prefixes.
        val vendorBytes = group.filterNot { it.randomized }
            .map { MacUtil.prefixBytes(it.mac) }
            .filter { s -> s.count { it == ':' } == 2 }
            .distinct()
        if (vendorBytes.isNotEmpty()) {
            out += "Vendor prefix: ${vendorBytes.joinToString(", ")}"
        }
        val company = group.mapNotNull { it.manufacturerId }.distinct().take(3)
        if (company.isNotEmpty()) {
            out += "Company: ${company.joinToString(", ") { "0x%04X".format(it) }}"
        }
        val services = group.flatMap { it.serviceUuids }
            .mapNotNull { SignatureCandidates.usefulServiceShort(it) }
            .distinct().take(4)
        if (services.isNotEmpty()) {
            out += "Services: ${services.joinToString(", ")}"
        }
        out += ""
        out += "The address suffix, this phone's location, and the raw advertisement are not included."
        return out.joinToString("\n")
    }

    /**
     * The set counts each normalized address once and drops blanks. Names match trimmed and
     * case-insensitively.
     */
    private fun addresses(name: String, peers: List<Sighting>): Set<String> =
        peers.filter { it.kind == RadioKind.BLE && it.name.trim().equals(name, ignoreCase = true) }
            .map { MacUtil.normalize(it.mac) }
            .filter { it.isNotBlank() }
            .toSet()

    private fun hexTail(s: String): Boolean {
        val cut = maxOf(s.lastIndexOf('-'), s.lastIndexOf('_'))
        // A negative cut means there is no separator, and a cut at lastIndex means the separator
        // ends the name. Either way there is no tail to test.
        if (cut < 0 || cut >= s.lastIndex) return false
        val tail = s.substring(cut + 1).filter { it.isLetterOrDigit() }
        if (tail.length < 4) return false
        // For example, "Tag-A1B2" has the all-hex tail "A1B2" and is rejected as an id suffix.
        return tail.all { it.digitToIntOrNull(16) != null }
    }

    private fun hexBlob(s: String): Boolean {
        val alnum = s.filter { it.isLetterOrDigit() }
        if (alnum.length < 8) return false
        // For example, "12AB-34CD" gives "12AB34CD", eight hex characters, so it is rejected.
        return alnum.all { it.digitToIntOrNull(16) != null }
    }

    /** Model-shape test: digits or separators, few spaces, and mostly capitals when there are no digits. */
    private fun modelShape(s: String): Boolean {
        val hasDigit = s.any { it.isDigit() }
        val hasSep = s.contains('-') || s.contains('_')
        if (!hasDigit && !hasSep) return false
        if (s.count { it.isWhitespace() } > 2) return false
        // This rejects names with too few letters or digits, such as "A-B".
        if (s.filter { it.isLetterOrDigit() }.length < 4) return false
        if (hasDigit) return true
        val letters = s.filter { it.isLetter() }
        if (letters.isEmpty()) return false
        // At least half the letters must be capitals. In "TAG-one", 3 of 6 are capitals and it
        // passes.
        return letters.count { it.isUpperCase() } * 2 >= letters.length
    }

    /**
     * URLEncoder produces form encoding, where a space becomes "+"; swapping that for %20 keeps
     * spaces literal in the issue form. A real "+" is already %2B, so the swap cannot hit it.
     */
    private fun encode(s: String): String =
        URLEncoder.encode(s, Charsets.UTF_8).replace("+", "%20")
}
