/*
 * Orders payload fixes by their at value, ascending.
 */
package app.veltaza.domain

import java.util.Comparator

class PayloadFixAtComparator : Comparator<PayloadFix> {
    override fun compare(a: PayloadFix, b: PayloadFix): Int = compareValues(a.at, b.at)
}
