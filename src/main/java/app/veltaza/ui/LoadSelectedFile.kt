/*
 * Fetches the sit file for a chosen summary, using only its id.
 */
package app.veltaza.ui

import app.veltaza.domain.SitSummary

fun loadSelectedFile(model: VeltazaViewModel, selected: SitSummary) = model.app.sits.sitFile(selected.id)
