/*
 * Renders the sit controls of a reports card: a hint, then either the open sit's summary with an
 * end button or a start button, then a selectable list of saved sits with rename, delete and
 * delete-all buttons. It reads sit data from the ui.sit snapshot and changes things in two ways:
 * by calling the view model, or by writing the caller's MutableState holders. What happens after a
 * holder is written depends on whoever observes it. Every control is disabled while exporting is
 * true, and the saved-sit rows are also locked while a sit is open.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.veltaza.domain.LanguageText
import app.veltaza.domain.Sit
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaActionButton

/**
 * Keeps no state of its own; each MutableState belongs to the caller, so a write here reaches the
 * caller on its next recomposition.
 */
internal class ReportsSectionCardContent(
    private val ui: VeltazaUi,
    private val vm: VeltazaViewModel,
    private val exporting: Boolean,
    private val sitNameDraft: MutableState<String>,
    private val startSit: MutableState<Boolean>,
    private val renameSitId: MutableState<String?>,
    private val renameDraft: MutableState<String>,
    private val deleteSitId: MutableState<String?>,
    private val confirmDeleteAll: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Emits straight into the caller's Column instead of wrapping the content in a new layout.
        with(scope) {
          Text(
              LanguageText.text("ui.radios.heard.during.named"),
              color = MaterialTheme.colorScheme.onSurfaceVariant,
              style = MaterialTheme.typography.bodySmall,
          )
          val open = ui.sit.open
          if (open != null) {
              Text(
                  LanguageText.text(
                      "reports.this.sit",
                      mapOf(
                          "name" to open.name,
                          "duration" to Sit.fmtDuration(open.durationMs()),
                          "n" to ui.sit.radioCount.toString(),
                      ),
                  ),
                  style = MaterialTheme.typography.bodyMedium,
              )
              // Remembered per vm, so recomposition reuses the same EndSitAction instance instead
              // of building a new one.
              VeltazaActionButton(onClick = remember(
                  vm,
              ) {
                  EndSitAction(
                      vm,
                  )
              }, modifier = Modifier.fillMaxWidth(), enabled = !exporting) {
                  Text(LanguageText.text("ui.end.named.sit"))
              }
          } else {
              VeltazaActionButton(onClick = remember(
                  vm,
              ){
                  {
                      // Fills the draft before raising startSit, so the draft already holds the
                      // default name by the time startSit is seen as true.
                      sitNameDraft.value = vm.defaultSitName()
                      startSit.value = true
                  }
              }, modifier = Modifier.fillMaxWidth(), enabled = !exporting) {
                  Text(LanguageText.text("ui.start.new.sit"))
              }
              Text(
                  LanguageText.text("ui.select.sit.actions.below"),
                  color = MaterialTheme.colorScheme.onSurfaceVariant,
                  style = MaterialTheme.typography.bodySmall,
              )
          }

          // Shown only when there is no sit at all; with an open sit and no saved ones, neither
          // this text nor the list appears.
          if (ui.sit.closed.isEmpty() && open == null) {
              Text(
                  LanguageText.text("ui.no.saved.sits"),
                  color = MaterialTheme.colorScheme.onSurfaceVariant,
                  style = MaterialTheme.typography.bodySmall,
              )
          }
          // The list, the rename and delete buttons and delete-all all appear only when at least
          // one closed sit exists.
          if (ui.sit.closed.isNotEmpty()) {
              Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                  // Selecting null picks the last-15-minutes option, so this row is marked
                  // whenever selectedId is null; like every row, it is disabled while a sit is
                  // open.
                  SitChoiceRow(
                      selected = ui.sit.selectedId == null,
                      enabled = open == null && !exporting,
                      title = LanguageText.text("ui.last.15.minutes"),
                      subtitle = LanguageText.text("ui.uses.what.still.memory"),
                      onClick = remember(vm){{ vm.selectSit(null) }},
                  )
                  ui.sit.closed.forEach { sit ->
                      val dur = Sit.fmtDuration(sit.durationMs())
                      // The suffix is added only for a positive count: a count of 3 appends " · "
                      // and the reports.extra text with n = "3", while 0 appends nothing.
                      val extra = if (sit.extraAttentionCount > 0) {
                          " · " + LanguageText.text(
                              "reports.extra",
                              mapOf("what" to LanguageText.text("chrome.extra.attention"), "n" to sit.extraAttentionCount.toString()),
                          )
                      } else {
                          ""
                      }
                      // The click lambda is keyed on vm and sit, so a row gets a fresh lambda
                      // whenever its sit object changes.
                      SitChoiceRow(
                          selected = ui.sit.selectedId == sit.id,
                          enabled = open == null && !exporting,
                          title = sit.name,
                          subtitle = LanguageText.text(
                              "reports.sit.row",
                              mapOf(
                                  "when" to Sit.defaultName(sit.startAt, LanguageText.dateLocale()),
                                  "duration" to dur,
                                  "n" to sit.radioCount.toString(),
                              ),
                          ) + extra,
                          onClick = remember( vm, sit){{ vm.selectSit(sit.id) }},
                      )
                  }
              }
              if (open != null) {
                  Text(
                      LanguageText.text("ui.end.sit.pick.saved"),
                      color = MaterialTheme.colorScheme.onSurfaceVariant,
                      style = MaterialTheme.typography.bodySmall,
                  )
              }

              // This is null when selectedId is null or matches no closed sit, as with the
              // 15-minute row, and then rename and delete stay disabled.
              val sel = ui.sit.closed.firstOrNull { it.id == ui.sit.selectedId }

              Row(
                  modifier = Modifier.fillMaxWidth(),
                  horizontalArrangement = Arrangement.spacedBy(8.dp),
                  verticalAlignment = Alignment.Top,
              ) {
                  // Keyed on sel, so the lambda always captures the current selection; it copies
                  // the id and the name, so the rename draft starts as the existing name.
                  VeltazaActionButton(onClick = remember(
                      sel){{
                      sel?.let {
                          renameSitId.value = it.id
                          renameDraft.value = it.name
                      }
                  }}, modifier = Modifier.weight(1f), enabled = !exporting && sel != null) {
                      Text(LanguageText.text("ui.rename.label"))
                  }
                  VeltazaActionButton(onClick = remember(
                      sel){{ sel?.let { deleteSitId.value = it.id } }}, modifier = Modifier.weight(1f), enabled = !exporting && sel != null) {
                      Text(LanguageText.text("btn.delete"))
                  }
              }
              // With no keys, a single lambda is kept for as long as this composable stays in the
              // composition; it only raises the confirm flag and deletes nothing itself.
              VeltazaActionButton(onClick = remember(){{ confirmDeleteAll.value = true }}, modifier = Modifier.fillMaxWidth(), enabled = !exporting) {
                  Text(LanguageText.text("ui.delete.all.sits"))
              }
          }
      }
    }
}
