/*
 * Holds the notices screen's composable lambdas as vals of a nested object, so each one is built
 * once and the same instance is passed wherever it is used. Each lambda's receiver type, such as
 * LazyItemScope, BoxScope or RowScope, fixes which kind of content slot it can fill.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Close
import androidx.compose.material.icons.twotone.DoneAll
import androidx.compose.material.icons.twotone.Notifications
import androidx.compose.material.icons.twotone.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.domain.t

/**
 * Cached composable lambdas used by the notices screen.
 */
internal object ComposableSingletons {
    // ===== Notices sub-lambdas =====
    internal object Notices {  // not NoticesKt: the Compose compiler makes a class of that name for Notices.kt
        /**
         * Item shown when the list has no notices; its title and body text both go through t.
         */
        val nothingNew: @Composable (LazyItemScope.() -> Unit) = {
            EmptyState(
                Icons.TwoTone.Notifications,
                t("Nothing new"),
                t("Invoices coming due, late payments and what your team does will be listed here."),
            )
        }

        /**
         * Wraps PhoneNotices in 16 dp of horizontal and 8 dp of vertical padding.
         */
        val phoneNotices: @Composable (LazyItemScope.() -> Unit) = {
            Box(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) { PhoneNotices() }
        }

        val settingsIcon: @Composable (() -> Unit) = {
            Icon(Icons.TwoTone.Settings, t("Notification settings"))
        }

        val markAllReadIcon: @Composable (() -> Unit) = {
            Icon(Icons.TwoTone.DoneAll, t("Mark all as read"))
        }

        /**
         * Passes a null content description, so screen readers treat this icon as decorative.
         */
        val bellIcon: @Composable (BoxScope.() -> Unit) = {
            Icon(Icons.TwoTone.Notifications, null)
        }

        val turnOnLabel: @Composable (RowScope.() -> Unit) = {
            Text(t("Turn on"))
        }

        /**
         * Unlike the bell, this icon has a spoken label, "Dismiss", because it stands alone as an
         * action.
         */
        val dismissIcon: @Composable (() -> Unit) = {
            Icon(Icons.TwoTone.Close, t("Dismiss"))
        }
    }
}
