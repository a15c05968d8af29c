/*
 * Open WebViewClient subclass that overrides nothing, so the base class defaults apply.
 */
package com.pelbevel.seagatechampions.web

import android.webkit.WebViewClient

open class SeagateWebViewClient : WebViewClient() {

}
