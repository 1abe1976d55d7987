/*
 * Adds to the generic Activity row access a per-organization stream of activity lists.
 */
package com.lanvera.app.data

import kotlinx.coroutines.flow.Flow

interface ActivityDao : RowDao<Activity> {
    fun watchRecent(org: String): Flow<List<Activity>>
}
