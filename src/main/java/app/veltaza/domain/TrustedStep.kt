/*
 * Pairs a TrustedBook with a TrustedAlert, which defaults to null when omitted.
 */
package app.veltaza.domain

data class TrustedStep(val book: TrustedBook, val alert: TrustedAlert? = null)
