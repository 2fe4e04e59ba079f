package app.veltaza.domain

import java.net.URI
import java.net.URLEncoder
import java.util.Locale

/**
 * The map-tile URL builder and redirect gate.
 *
 * A built URL must be rooted at `https://host/`, must carry exactly one `key=<value>`
 * parameter, and must yield the key unchanged when parsed back out; otherwise the builder
 * refuses.
 *
 * The user-supplied key is pasted into the query string, where java.net.URI does no escaping,
 * so the key is round-tripped through the URL encoder: a key that does not survive unchanged
 * is rejected, never repaired, because repairing a `#`/`/`/CR would itself move the key out
 * of the query component.
 */
internal object MapTileUrl {
    /**
     * The tile URL for (basemap, zoom, x, y) under the user's [key], or null if the zoom or
     * x/y is out of range, if the URL is not rooted at the basemap's host, or if the key is not
     * exactly one safe query parameter.
     */
    fun build(basemap: MapBasemap, zoom: Int, x: Int, y: Int, key: String?): String? {
        // Tile x and y at zoom z run from 0 until 2^z (zoom 3 gives 0..7); capping zoom at 22
        // keeps 1 shl zoom well inside Int.
        if (zoom !in 0..<23 || x !in 0..<(1 shl zoom) || y !in 0..<(1 shl zoom)) return null
        val base = basemap.fixedTileUrl(zoom, x, y)
        // The URL must stay rooted at the host itself.
        if (!base.startsWith("https://${basemap.host}/")) return null
        // Control characters, spaces, query and fragment delimiters are refused in the base URL.
        if (base.any { it.code < 0x20 || it == '?' || it == '#' || it == ' ' }) return null
        // A keyless basemap returns the bare base URL and never looks at the key, even a malformed
        // one.
        if (!basemap.needsKey) return base

        val accepted = MapKey.accept(key) ?: return null
        val parameter = basemap.keyQuery ?: return null
        // Escaping a safe-subset value is the identity; anything else is not one clean query
        // parameter, and a rejected key costs nothing.
        if (URLEncoder.encode(accepted, Charsets.UTF_8.name()) != accepted) return null

        val url = "$base?$parameter=$accepted"
        // Read the URL back instead of trusting its construction.
        val parsed = runCatching { URI(url) }.getOrNull() ?: return null
        // Everything after the first '=' must be exactly the key, so an '=' anywhere earlier in
        // the URL makes the build refuse.
        val rebuilt = parsed.scheme == "https" &&
            parsed.host == basemap.host &&
            parsed.userInfo == null &&
            url.count { it == '?' } == 1 &&
            url.substringAfter('=') == accepted
        if (!rebuilt) return null

        return url
    }

    /**
     * Whether a 3xx `Location` may be followed: it must be https without user info, and its
     * parsed host must be one of the basemap's redirect roots or a subdomain of one. A location
     * carrying the user-supplied key is refused outright.
     */
    fun allowsRedirect(basemap: MapBasemap, location: String, key: String): Boolean {
        // Checked on the raw string before parsing, so an escaped or relocated copy of the key is
        // not caught here; an empty key is skipped because every string contains it.
        if (key.isNotEmpty() && location.contains(key)) return false
        val target = runCatching { URI(location) }.getOrNull() ?: return false
        if (target.scheme != "https" || target.userInfo != null) return false
        // Lowercased with Locale.ROOT so the comparison ignores case without locale-specific
        // letter mappings.
        val host = target.host?.lowercase(Locale.ROOT) ?: return false

        // The "." prefix means "a.example.com" matches root "example.com", but "badexample.com"
        // does not.
        return basemap.redirectRoots.any { root ->
            host == root || host.endsWith(".$root")
        }
    }
}
