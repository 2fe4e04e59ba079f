package app.veltaza.ui.screen

import app.veltaza.domain.SpokenName

/** Maps a list index to the content type of the spoken name at that index. */
class SpokenNamesItemContentType(
    private val contentType: (SpokenName) -> Any?,
    private val items: List<SpokenName>,
) : (Int) -> Any? {
    /**
     * index must lie within items; a null result joins the untyped group.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
