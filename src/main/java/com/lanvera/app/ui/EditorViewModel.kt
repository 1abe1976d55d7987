package com.lanvera.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanvera.app.Graph
import com.lanvera.app.data.Document
import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.DocType
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Owns one document draft. Every edit updates [draft] in memory and schedules a debounced
 * save to the repository.
 */
class EditorViewModel(
    private val graph: Graph,
    private val id: String,
    type: DocType,
    clientId: String,
) : ViewModel() {

    private val state = MutableStateFlow<Document?>(null)
    val draft: StateFlow<Document?> = state

    private var saving: Job? = null
    private var unsaved = false

    init {
        viewModelScope.launch {
            // Resolve the starting client from the current client list.
            val client = graph.repo.clients.first().firstOrNull { it.id == clientId }
            state.value = graph.repo.document(id) ?: graph.repo.newDocument(type, client).copy(id = id)
        }
    }

    fun change(f: (Document) -> Document) {
        // Edits that arrive before the initial load finishes are dropped.
        val current = state.value ?: return
        val next = f(current)
        // An edit that changes nothing does not mark the draft unsaved and does not restart the
        // save timer.
        if (next == current) return
        state.value = next
        unsaved = true
        // Each edit restarts the 600 ms wait, so only the last edit in a burst triggers a save.
        saving?.cancel()
        saving = viewModelScope.launch {
            delay(600)
            flush()
        }
    }

    /** Persist the current draft immediately. */
    suspend fun flush() {
        val doc = state.value ?: return
        if (doc.status != DocStatus.DRAFT) return // only drafts are saved here
        // A document not yet in the repository is saved even without edits, so a newly opened
        // draft gets stored.
        if (!unsaved && graph.repo.document(id) != null) return
        unsaved = false
        graph.repo.saveDraft(doc)
    }

    override fun onCleared() {
        // Save pending edits on a scope that outlives this ViewModel; failures are ignored.
        val doc = state.value
        if (unsaved && doc != null) {
            graph.scope.launch { runCatching { graph.repo.saveDraft(doc) } }
        }
    }
}
