/*
 * Builds the bookmarked-radio screen as one scrolling list: a header, then either an empty-state
 * message or one BookmarkCard per target followed by a clear-all footer. Each card splits the
 * stored device key into a radio kind and address and checks that key against liveKeys. Edits go
 * to the view model, while rename and clear-all only write the MutableState values the caller
 * passed in.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.veltaza.domain.LanguageText
import app.veltaza.domain.MacUtil
import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.RadioKind
import app.veltaza.domain.WatchTarget
import app.veltaza.ui.VeltazaViewModel

/**
 * The saved radio bookmark list: one card per bookmarked device, keyed by the parsed radio kind
 * and address, opening the device when it is currently live.
 */
@Composable
internal fun RadioBookmarksContent(
    radios: List<WatchTarget>,
    liveKeys: Set<String>,
    demoMode: Boolean,
    onOpen: (WatchTarget) -> Unit,
    vm: VeltazaViewModel,
    renameId: MutableState<String?>,
    clearAll: MutableState<Boolean>,
    pad: PaddingValues,
) {
    LazyColumn(
        Modifier.padding(pad).fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { ScreenHeader(LanguageText.text("settings.named.radios")) }
        if (radios.isEmpty()) {
            item { EmptyBody(LanguageText.text("ui.no.named.radios.set")) }
        } else {
            // Items are keyed by target id so cards keep their state when the list changes; two
            // targets sharing an id would make LazyColumn throw.
            items(radios, key = { it.id }) { target ->
                val parsed = target.deviceKey?.let { RadioBookmarks.parseKey(it) }
                // A null deviceKey, or one parseKey can't split, falls back to BLE with the raw
                // key as address; a null key gives BLE and an empty address.
                val kind = parsed?.first ?: RadioKind.BLE
                val address = parsed?.second ?: target.deviceKey.orEmpty()
                // Liveness compares the whole stored key, not the parsed address, and a null key
                // never matches.
                val live = target.deviceKey in liveKeys
                BookmarkCard(
                    target = target,
                    radioKind = kind,
                    mac = MacUtil.screenMac(address, demoMode),
                    live = live,
                    onOpen = { if (live) onOpen(target) },
                    onSetState = { vm.setTargetState(target, it) },
                    onSetNotify = { vm.setTargetNotify(target, it) },
                    onSetGroup = { vm.setTargetGroup(target, it) },
                    onSetTint = { vm.setTargetTint(target, it) },
                    onRename = { renameId.value = target.id },
                    onRemove = { vm.removeTarget(target) },
                )
            }
            item { ClearAllFooter(clearAll, radios) }
        }
    }
}
