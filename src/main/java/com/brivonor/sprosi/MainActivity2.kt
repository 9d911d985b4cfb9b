/*
 * Hosts the web front end: it loads the backend index page in a WebView with JavaScript enabled.
 * The token, viewer id, push token and device id from MainActivity go in as query parameters, and
 * vk_user_id goes in as the fragment. Page scripts can call showToast through the object exposed
 * as "Android".
 */
package com.brivonor.sprosi

import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

class MainActivity2 : AppCompatActivity() {

    private val TAG = "MyActivity2"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val wv: WebView = findViewById(R.id.webview)
        wv.settings.javaScriptEnabled = true
        wv.settings.javaScriptCanOpenWindowsAutomatically = true
        wv.addJavascriptInterface(WebAppInterface(this), "Android")



        // Each extra is null when absent, and string concatenation then inserts the text null into
        // the URL.
        var token_true = intent.extras?.getString("token_true")
        var viewer_id = intent.extras?.getString("viewer_id")
        var token_push = intent.extras?.getString("token_push")
        var uniqueId = intent.extras?.getString("uniqueID")
        var vk_user_id = intent.extras?.getString("vk_user_id")

        wv. loadUrl(backendUrl + "index.php?android=1&token=" + token_true + "&viewer_id=" + viewer_id + "&push_token=" + token_push + "&android_uid=" + uniqueId + "#" + vk_user_id)
        Log.w(TAG, backendUrl + "index.php?android=1&viewer_id=" + viewer_id + "&android_uid=" + uniqueId + "#" + vk_user_id)

    }



}
