package app.veltaza.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

/**
 * The top bar of a screen inside a tab: a one-line [title] and the caller's [actions] (a back or
 * close button). It takes [nestedTabInsets], as the shell already keeps it clear of the status bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NestedTopBar(title: String, actions: @Composable RowScope.() -> Unit) {
    TopAppBar(
        title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        actions = actions,
        windowInsets = nestedTabInsets,
    )
}
