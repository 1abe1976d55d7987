package com.lanvera.app.sync

import com.lanvera.app.data.Activity
import com.lanvera.app.data.SyncRow

/** Merge received rows locally. A dirty local row is kept unless the received
 * copy is newer. When known, received activity rows that were not cached yet
 * are passed on to tell. */
suspend fun SyncEngine.pull(table: Table, rows: List<SyncRow>, known: Boolean) {
	val dao = table.dao
	val local = dao.byIds(rows.map { it.id }).associateBy { it.id }
	// On equal updatedAt, the dirty local row wins.
	dao.upsert(rows.filter { local[it.id]?.dirty != true || it.updatedAt > local.getValue(it.id).updatedAt })
	// local was read before the upsert, so this picks first-time rows.
	if (known) tell(rows.filterIsInstance<Activity>().filter { it.id !in local })
}
