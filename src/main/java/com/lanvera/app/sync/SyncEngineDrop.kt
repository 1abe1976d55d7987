package com.lanvera.app.sync

/**
 * Deletes every cached row of the org, table by table in reverse order,
 * then its notices.
 */
suspend fun SyncEngine.drop(org: String) {
    // Tables are emptied in the reverse of their order in tables; notices go last.
    tables.asReversed().forEach { it.dao.deleteAll(org) }
    db.notices().deleteAll(org)
}
