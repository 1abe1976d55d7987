package com.lanvera.app.data

/**
 * Common shape of synced rows: an id, a last-write timestamp and a local dirty flag.
 */
interface SyncRow {
    val id: String
    val updatedAt: Long
    /**
     * Set on local edits; each DAO's dirty(org) query selects rows carrying it.
     */
    val dirty: Boolean
}
