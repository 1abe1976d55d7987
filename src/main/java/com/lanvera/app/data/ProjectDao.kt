/*
 * Narrows the row-access contract to projects and adds an organisation-scoped Flow of project
 * lists.
 */
package com.lanvera.app.data

import kotlinx.coroutines.flow.Flow

interface ProjectDao : RowDao<Project> {
    override suspend fun dirty(org: String): List<Project>

    override suspend fun byIds(ids: List<String>): List<Project>

    override suspend fun hardDelete(ids: List<String>)

    override suspend fun deleteAll(org: String)

    /**
     * Not suspending: it returns a Flow that callers collect, rather than a single list.
     */
    fun watchAll(org: String): Flow<List<Project>>
}
