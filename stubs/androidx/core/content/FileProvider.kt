/*
 * Stand-in for androidx.core's FileProvider: content:// URIs for files under the folders that the
 * provider's android.support.FILE_PROVIDER_PATHS xml names (cache-path, files-path,
 * external-files-path), and the provider that opens them for the app that receives the URI.
 */
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.io.FileNotFoundException

open class FileProvider : ContentProvider() {

    private lateinit var roots: Map<String, File>

    override fun onCreate(): Boolean = true

    /**
     * This stub checks neither export nor URI grants, while the library throws SecurityException
     * for an exported provider or one that does not grant URI permissions.
     */
    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        roots = rootsOf(context, info.authority.split(';').first())
    }

    private fun fileFor(uri: Uri): File {
        val name = uri.pathSegments.firstOrNull() ?: throw FileNotFoundException(uri.toString())
        // An unknown root gives FileNotFoundException here, while the library throws
        // IllegalArgumentException.
        val root = roots[name] ?: throw FileNotFoundException(uri.toString())
        val file = File(root, uri.pathSegments.drop(1).joinToString("/")).canonicalFile
        if (!file.path.startsWith(root.canonicalPath)) throw SecurityException("Outside $root: $uri")
        return file
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val file = fileFor(uri)
        val columns = projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        return MatrixCursor(columns, 1).apply {
            // Columns other than display name and size stay in this cursor as null, while the
            // library leaves them out.
            addRow(columns.map { if (it == OpenableColumns.SIZE) file.length() else if (it == OpenableColumns.DISPLAY_NAME) file.name else null })
        }
    }

    override fun getType(uri: Uri): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileFor(uri).extension) ?: "application/octet-stream"

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode))

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException("No external inserts")
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int =
        throw UnsupportedOperationException("No external updates")
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int = if (fileFor(uri).delete()) 1 else 0

    companion object {
        @JvmStatic
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            val path = file.canonicalPath
            val (name, root) = rootsOf(context, authority).entries
                .map { it.key to it.value.canonicalPath }
                .filter { path == it.second || path.startsWith(it.second + "/") }
                .maxByOrNull { it.second.length }
                ?: throw IllegalArgumentException("Failed to find configured root that contains $path")
            return Uri.Builder().scheme("content").authority(authority)
                .appendPath(name).appendEncodedPath(Uri.encode(path.removePrefix(root).trimStart('/'), "/"))
                .build()
        }

        private fun rootsOf(context: Context, authority: String): Map<String, File> {
            val info = context.packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                ?: throw IllegalArgumentException("Couldn't find meta-data for provider with authority $authority")
            val parser = info.loadXmlMetaData(context.packageManager, "android.support.FILE_PROVIDER_PATHS")
                ?: throw IllegalArgumentException("Missing android.support.FILE_PROVIDER_PATHS meta-data")
            val roots = LinkedHashMap<String, File>()
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                // This stub skips external-path and external-media-path roots, though the library
                // supports them.
                val base = when (parser.name) {
                    "cache-path" -> context.cacheDir
                    "files-path" -> context.filesDir
                    "external-files-path" -> context.getExternalFilesDir(null)
                    "external-cache-path" -> context.externalCacheDir
                    else -> null
                } ?: continue
                val name = parser.getAttributeValue(null, "name") ?: continue
                roots[name] = File(base, parser.getAttributeValue(null, "path") ?: ".")
            }
            return roots
        }
    }
}
