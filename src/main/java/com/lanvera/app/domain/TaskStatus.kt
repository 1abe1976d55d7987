/*
 * Three task stages whose label translates the English name anew on each read.
 */
package com.lanvera.app.domain

enum class TaskStatus(val en: String) {
    TODO("To do"), DOING("In progress"), DONE("Done");

    val label get() = t(en)
}
