/*
 * Builds a Service from the form states on top of start, saves it, posts opening stock when
 * tracking was just enabled, then leaves the screen; a false good flag turns tracking off and
 * blanks the code.
 */
package com.lanvera.app.ui

import androidx.compose.runtime.MutableState
import com.lanvera.app.data.Repository
import com.lanvera.app.data.Service
import com.lanvera.app.domain.ItemKind

/** Turn whatever is in the form into an item, save it, post the opening stock. */
internal class ServiceSaveTask(
    private val good: Boolean, private val start: Service, private val repo: Repository,
    private val existing: Service?, private val nav: Nav, private val id: String,
    private val trackState: MutableState<Boolean>,
    private val lowState: MutableState<Long?>,
    private val kindState: MutableState<ItemKind>,
    private val nameState: MutableState<String>,
    private val codeState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val priceState: MutableState<Long?>,
    private val costState: MutableState<Long?>,
    private val unitState: MutableState<String>,
    private val categoryState: MutableState<String>,
    private val taxableState: MutableState<Boolean>,
    private val openingState: MutableState<Long?>,
) {
    suspend fun save() {
        val tracked = good && trackState.value
        // Threshold, price, cost and opening use !!, so save throws if any of them is still null.
        val threshold = lowState.value!!
        val kind = kindState.value
        // A threshold of 0 or below is stored as a null lowMilli, and every text field except name
        // is trimmed.
        val item = start.copy(
            name = nameState.value, kind = kind,
            trackStock = tracked, lowMilli = if (threshold > 0) threshold else null,
            code = if (good) codeState.value.trim() else "",
            description = descriptionState.value.trim(),
            price = priceState.value!!, cost = costState.value!!,
            unit = unitState.value.trim(),
            category = categoryState.value.trim(),
            taxable = taxableState.value,
        )
        repo.saveService(item)
        // Opening stock is posted only when tracking is switched on.
        if (item.trackStock && !start.trackStock && openingState.value!! > 0L) {
            // The check compares against start, so re-saving an item that was already tracked
            // posts nothing again, and an opening of 0 is skipped.
            repo.work.count(item, null, openingState.value!!)
        }
        // finishWith gets the "service" key and id only for a new item, while an edit just goes
        // back.
        if (existing == null) nav.finishWith("service", id) else nav.back()
    }
}
