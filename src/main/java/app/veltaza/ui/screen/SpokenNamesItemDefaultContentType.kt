package app.veltaza.ui.screen

import app.veltaza.domain.SpokenName

/** Default content type of the spoken-name list items: none. */
object SpokenNamesItemDefaultContentType : (SpokenName) -> Any? {
    /**
     * A null content type puts every item in one shared reuse group.
     */
    override fun invoke(item: SpokenName): Any? = null
}
