package com.lanvera.app.pdf

/**
 * The laid-out pages, as handed to the part that draws them.
 */
interface Pages {

    /** How many pages there are. */
    val pageCount: Int

    /** What is on a page. */
    fun marks(page: Int): List<Mark>
}
