/*
 * WebChromeClient subclass holding an activity; it overrides nothing, so the base class defaults
 * apply.
 */
package com.pelbevel.seagatechampions.web

import android.app.Activity
import android.webkit.WebChromeClient

open class SeagateWebChromeClient(private val activity: Activity): WebChromeClient() {

}
