package com.lanvera.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lanvera.app.data.Service

/** Row content for the service list: the name, with code and category on the supporting line. */
internal class ServiceRowContent(
    private val items: List<Any?>,
    private val nav: Nav,
    private val here: Map<String, String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be a Service, or this cast throws.
        val s = items[index] as Service
        // Blank parts are dropped, so code "A1" with an empty category shows just "A1", with no
        // stray separator.
        val sub = listOf(s.code, s.category).filter { it.isNotBlank() }.joinToString(" · ")
        val details = serviceDetailSlot(s, here)
        val trailing = serviceBadgeSlot(s)
        // Keyed on nav and s, so the open action is rebuilt only when either changes.
        val open = remember(nav, s) { serviceOpenAction(nav, s) }
        RecordRow(s.name, sub, null, details, trailing, open)
    }
}
