/*
 * Gives WebView JavaScript a showToast call that shows the passed text as a short toast through
 * the stored context.
 */
package com.brivonor.sprosi

import android.content.Context
import android.webkit.JavascriptInterface
import android.widget.Toast

class WebAppInterface(var mContext: Context) {
    /** Показать toast с сайта (из JavaScript) */
    @JavascriptInterface
    fun showToast(toast: String) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show()
    }

}
