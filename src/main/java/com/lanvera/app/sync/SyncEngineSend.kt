package com.lanvera.app.sync

import com.lanvera.app.data.SyncRow

/** Store the server's answers for sent rows. A row whose cached copy changed
 * since it was sent is left as it is. */
suspend fun SyncEngine.send(table: Table, batch: List<SyncRow>, answers: Map<String, SyncRow>) {
	val dao = table.dao
	val touched = dao.byIds(batch.map { it.id }).associateBy { it.id }
	// Rows gone from the cache are skipped; unanswered ones are stored via clean.
	dao.upsert(batch.filter { touched[it.id]?.updatedAt == it.updatedAt }.map { answers[it.id] ?: clean(table, it) })
}
