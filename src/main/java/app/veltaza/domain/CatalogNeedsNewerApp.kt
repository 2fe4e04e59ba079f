/*
 * Serialization failure that carries a token, which is also used as its message.
 */
package app.veltaza.domain

import kotlinx.serialization.SerializationException

class CatalogNeedsNewerApp(
    val token: String,
) : SerializationException(token)
