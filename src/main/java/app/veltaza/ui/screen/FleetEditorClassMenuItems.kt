package app.veltaza.ui.screen

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.veltaza.domain.Fleet
import app.veltaza.domain.SignatureClass
import app.veltaza.ui.ClassGlyphs

/** The class menu of the signature editor: one item per class; picking one sets it and closes the menu. */
@Composable
internal fun FleetEditorClassMenuItems(fleet: MutableState<Fleet>, classMenu: MutableState<Boolean>) {
    SignatureClass.visible.forEach { cls ->
        DropdownMenuItem(
            text = { Text(cls.label()) },
            leadingIcon = { Icon(ClassGlyphs.of(cls), contentDescription = null) },
            onClick = {
                fleet.value = fleet.value.copy(kind = cls)
                classMenu.value = false
            },
        )
    }
}
