/*
 * Builds and shows a Material Snackbar on a view from a string resource or plain text, optionally
 * running a configuration block on it first, and adds action buttons with an optional text colour.
 */
package com.pelbevel.seagatechampions.extension

import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar

fun View.snack(messageRes: Int, length: Int = Snackbar.LENGTH_LONG) {
    val snack = Snackbar.make(this, resources.getString(messageRes), length)
    snack.show()
}

fun View.snack(messageRes: Int, length: Int = Snackbar.LENGTH_LONG, f: Snackbar.() -> Unit) {
    val snack = Snackbar.make(this, resources.getString(messageRes), length)
    // The block runs before show, so an action added through action() is already there when the
    // Snackbar appears.
    snack.f()
    snack.show()
}

fun View.snack(message: String, length: Int = Snackbar.LENGTH_LONG, f: Snackbar.() -> Unit) {
    val snack = Snackbar.make(this, message, length)
    snack.f()
    snack.show()
}

fun Snackbar.action(actionRes: Int, color: Int? = null, listener: (View) -> Unit) {
    action(view.resources.getString(actionRes), color, listener)
}

fun Snackbar.action(action: String, color: Int? = null, listener: (View) -> Unit) {
    setAction(action) { listener(it) }
    // color is a colour resource id resolved with ContextCompat; null keeps the default action
    // colour.
    color?.let { setActionTextColor(ContextCompat.getColor(context, color)) }
}
