package com.lanvera.app.ui

import com.lanvera.app.domain.ItemKind
import com.lanvera.app.domain.t

/** Catalog filter by item kind. [label] is [en] translated via [t]. */
enum class Show(val en: String, val kind: ItemKind?) {
    ALL("All", null), SERVICES("Services", ItemKind.SERVICE), GOODS("Goods", ItemKind.GOOD);
    /**
     * A getter, so each read gives t's current translation.
     */
    val label get() = t(en)
}
