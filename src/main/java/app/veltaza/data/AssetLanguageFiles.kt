package app.veltaza.data

import android.content.res.AssetManager
import app.veltaza.domain.BundledLanguages
import java.io.InputStream

// Reads bundled `lang/<tag>.json` assets. Tags outside the bundled catalog
// and any read failure give null.
class AssetLanguageFiles(private val assets: AssetManager) : LanguageAssets {
	override fun read(tag: String): ByteArray? {
		// Only catalog tags reach the asset name, so an arbitrary tag never builds some other
		// path.
		if (!BundledLanguages.contains(tag)) {
			return null
		}
		// A missing asset or read error ends up as null instead of throwing.
		val result: Result<ByteArray?> = runCatching {
			val name: String = "lang/" + tag + ".json"
			val stream: InputStream = assets.open(name)
			stream.use { input -> input.readBytes() }
		}
		return result.getOrNull()
	}
}
