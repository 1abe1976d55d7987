package com.lanvera.app.sync

import com.lanvera.app.data.RowDao
import com.lanvera.app.data.SyncRow
import kotlinx.serialization.KSerializer

/** Handles for one syncable table: its name, serializer and DAO. */
internal class Table<T : SyncRow>(
    val name: String,
    val serializer: KSerializer<T>,
    val dao: RowDao<T>,
    /** Whether rows of this table are only ever added. */
    val addOnly: Boolean = false,
)
