/*
 * Renders one admin log entry as two lines: the action and email, then a hint with the formatted
 * time, reason and detail. Blank parts are filtered out before joining with " · ", so missing
 * values leave no stray separators.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.AdminLog

internal class AdminLogItem(val items: List<AdminLog>) {
    @Composable
    @Suppress("unused")
    fun Content(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val log = items[index]
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            // With a null email, only the action is shown, such as "login" rather than "login · ".
            Text(
                listOf(log.action, log.email ?: "")
                    .filter { it.isNotBlank() }
                    .joinToString(" · "))
            Hint(
                listOf(
                    // details of two characters or fewer are left out
                    moment(instant(log.at)), log.reason ?: "", log.detail.toString().takeIf { it.length > 2 } ?: ""
                ).filter { it.isNotBlank() }.joinToString(" · ")
            )
        }
    }
}
