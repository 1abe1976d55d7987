package com.lanvera.app.data

import com.lanvera.app.domain.Priority
import com.lanvera.app.domain.TaskStatus
import java.time.LocalDate
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Tâche rattachée à un projet.
 *
 * Les dates (`dueOn`, `doneOn`) sont des `LocalDate` nullables.
 */
@Serializable
data class Task(
    override val id: String,
    val orgId: String,
    val projectId: String,
    val title: String,
    val notes: String = "",
    /** Statut de la tâche. */
    val status: TaskStatus = TaskStatus.TODO,
    /** Priorité de la tâche. */
    val priority: Priority = Priority.NORMAL,
    /** Vrai si la tâche est un jalon du projet. */
    val milestone: Boolean = false,
    /** Échéance (null si non définie). */
    @Serializable(with = DateSerializer::class)
    val dueOn: LocalDate? = null,
    /** Date d'achèvement (null tant que non terminée). */
    @Serializable(with = DateSerializer::class)
    val doneOn: LocalDate? = null,
    /** Personne en charge. */
    val person: String = "",
    /** Horodatage de création. */
    val createdAt: Long = 0L,
    /** Horodatage de dernière modification (synchro). */
    override val updatedAt: Long = 0L,
    /** Suppression logique. */
    val deleted: Boolean = false,
    /** Modifications locales non encore synchronisées ; jamais sérialisé. */
    @Transient
    override val dirty: Boolean = false
) : SyncRow
