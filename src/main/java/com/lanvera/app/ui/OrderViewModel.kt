package com.lanvera.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanvera.app.Graph
import com.lanvera.app.data.Order
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.OrderStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Holds the order being edited and saves it shortly after each change, and on clearing if unsaved. */
class OrderViewModel(private val graph: Graph, private val id: String, kind: OrderKind, party: String) : ViewModel() {

    /**
     * Null until the load finishes; change() ignores edits until then.
     */
    private val state = MutableStateFlow<Order?>(null)
    val draft: StateFlow<Order?> = state

    init {
        viewModelScope.launch {
            /** Loads the stored order, or starts a new one under this id. */
            state.value = graph.repo.work.order(id)
                ?: graph.repo.work.newOrder(kind, party.ifEmpty { null }).copy(id = id)
        }
    }

    fun change(f: Order.() -> Order) {
        val current = state.value ?: return
        val next = current.f()
        // An edit that changes nothing schedules no save.
        if (next == state.value) return
        state.value = next
        unsaved = true
        /** Debounced save: each change restarts the wait. */
        saving?.cancel()
        saving = viewModelScope.launch {
            // Edits 400 ms apart keep postponing the write; it happens 600 ms after the last one.
            delay(600L)
            flush()
        }
    }

    private var unsaved = false
    private var saving: Job? = null

    suspend fun flush() {
        val current = state.value ?: return
        /** Only drafts are saved from here. */
        if (current.status != OrderStatus.DRAFT) return
        /** Nothing changed and the order already exists: no write needed. */
        if (!unsaved && graph.repo.work.order(id) != null) return
        // The flag is cleared before the write, so a failed save is not retried here.
        unsaved = false
        graph.repo.work.saveOrder(current)
    }

    /** Unsaved changes are written in the app-wide scope, since this ViewModel's scope is gone. */
    override fun onCleared() {
        val current = state.value
        if (unsaved && current != null) {
            graph.scope.launch { runCatching { graph.repo.work.saveOrder(current) } }
        }
    }
}
