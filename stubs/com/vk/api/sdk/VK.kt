// Stand-in for the VK SDK's sign-in (not served here): VK.login's launcher starts an auth intent
// with the app id and scopes, which the VK app (here, the test) answers with token and user id.
package com.vk.api.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import com.vk.api.sdk.auth.*
import com.vk.api.sdk.exceptions.VKAuthException

class VKApiConfig(val context: Context, val appId: Int)

object VK {
    const val ACTION_AUTH = "com.vk.api.sdk.AUTH"
    private lateinit var config: VKApiConfig

    fun setConfig(config: VKApiConfig) {
        this.config = config
    }

    fun login(activity: ComponentActivity, callback: (VKAuthenticationResult) -> Unit): ActivityResultLauncher<Collection<VKScope>> =
        activity.registerForActivityResult(object : ActivityResultContract<Collection<VKScope>, VKAuthenticationResult>() {
            // Here the launcher only starts an intent for the test to answer, while the VK SDK
            // opens the VK app or an OAuth web page.
            override fun createIntent(context: Context, input: Collection<VKScope>) = Intent(ACTION_AUTH)
                .putExtra("app_id", config.appId)
                .putStringArrayListExtra("scopes", ArrayList(input.map { it.name.lowercase() }))

            override fun parseResult(resultCode: Int, intent: Intent?) =
                intent?.getStringExtra("access_token")?.takeIf { resultCode == Activity.RESULT_OK }
                    ?.let { VKAuthenticationResult.Success(VKAccessToken(UserId(intent.getLongExtra("user_id", 0)), it)) }
                    ?: VKAuthenticationResult.Failed(VKAuthException())
        }) { callback(it) }
}
