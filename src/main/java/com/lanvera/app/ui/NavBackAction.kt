/*
 * Turns nav's back method into a callback bound to that instance.
 */
package com.lanvera.app.ui

fun navBackAction(nav: Nav): () -> Unit = nav::back
