/*
 * Entry screen that gets a VK access token and user id, either from a token the backend keeps for
 * this device or from an interactive VK login. It then fetches a Firebase push token and starts
 * MainActivity2 with all values as string extras. onCreate reads vk_user_id from the launching
 * intent's data, records the device's ANDROID_ID and asks the backend for the app id and saved
 * token. It then checks that token with users.get. Both success paths set token_true and viewer_id
 * before calling ShowApp, which reads those fields when it builds the intent.
 */
package com.brivonor.sprosi

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Button
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.github.kittinunf.fuel.Fuel
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthenticationResult
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKAuthException
import org.json.JSONArray
import org.json.JSONObject
import java.net.URI

/** Backend and VK API addresses; the system properties point a run at a replacement. */
val backendUrl: String get() = System.getProperty("sprosi.backend", "https://backend.example/SPROSI/")
val vkApiUrl: String get() = System.getProperty("sprosi.vkapi", "https://api.vk.com/method/")

class MainActivity : AppCompatActivity() {

    // Created as a property initializer, so the launcher exists before onCreate runs; the callback
    // sends a successful login to onLogin and a failed one to onLoginFailed.
    private var authLauncher: ActivityResultLauncher<Collection<VKScope>> = VK.login(this) { result: VKAuthenticationResult ->
        when (result) {
            is VKAuthenticationResult.Success -> onLogin(result.token)
            is VKAuthenticationResult.Failed -> onLoginFailed(result.exception)
        }
    }


    private val TAG = "MyActivity"
    // These defaults (empty text, 0) are what ShowApp forwards for any value no step has set;
    // vk_user_id stays 0 without intent data or without the parameter.
    var uniqueID = ""
    var token_true: String = ""
    var viewer_id: Long = 0
    var vk_user_id: Int = 0

    // The grant result is ignored; the launcher only shows the system permission prompt.
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
        }

    @SuppressLint("UnsafeIntentLaunch")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        if (intent.data != null) {
            // For a query such as vk_user_id=42&x=1 this yields "42".
            val vk_user_id_str = URI(intent.data.toString()).findParameterValue("vk_user_id")

            // A missing parameter gives 0; a present value has to parse as an Int.
            vk_user_id = if (vk_user_id_str!=null) vk_user_id_str.toInt() else 0
            Log.w(TAG, "vk_user_id :  " + vk_user_id)

        }

        // The device id identifies this install to the backend and is later forwarded to the web
        // page.
        uniqueID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        askNotificationPermission()

        // VK application id
        VK.setConfig(VKApiConfig(context = applicationContext, appId = 1234567))

        // component1() is the success value of Fuel's result, null on failure; then the callback
        // returns early, no check or login starts, and the login button is the only way onward.
        Fuel.get(backendUrl + "functions.php?method=getAndroidApp&android_uid=" + uniqueID).responseString { request, response, result ->

            var json_body_get_app_id = JSONObject(result.component1() ?: return@responseString)

            VK.setConfig(
                VKApiConfig(
                    context = applicationContext,
                    appId = json_body_get_app_id.getInt("app_id")
                )
            )
            // An empty token skips the check and goes straight to the interactive VK login.
            var vk_token=json_body_get_app_id.getString("token")

            // проверяем токен
  if(vk_token!="") {
      val check_token = vkApiUrl + "users.get?access_token=" + vk_token + ""
      Fuel.get(check_token)
          .responseString { request, response, result ->
              val status_json = JSONObject(result.component1() ?: return@responseString)


              // A valid token gets a "response" array from users.get; its first element's id
              // becomes viewer_id and the backend token is kept. Any other reply, such as an error
              // object, leads to the VK login.
              if (status_json.has("response")) {

                  val jsonarray = JSONArray(status_json.getString("response"))


                  val jsonobject: JSONObject = jsonarray.getJSONObject(0)
                  viewer_id = jsonobject.getInt("id").toLong()
                  token_true = vk_token
                  ShowApp()


              } else {

                  enterVk()
              }


          }

  }else{
      enterVk()
  }





        }





        // The button can start a fresh VK login at any time, apart from the automatic flow above.
        val signButton = findViewById<Button>(R.id.buttonLogin)
        signButton.setOnClickListener {
            enterVk()
        }

    }


    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // FCM SDK (and your app) can post notifications.
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // TODO: display an educational UI explaining to the user the features that will be enabled
                //       by them granting the POST_NOTIFICATION permission. This UI should provide the user
                //       "OK" and "No thanks" buttons. If the user selects "OK," directly request the permission.
                //       If the user selects "No thanks," allow the user to continue without notifications.
            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }


    @SuppressLint("CheckResult")
    private fun onLogin(token: VKAccessToken) {
        token_true = token.accessToken
        viewer_id = token.userId.value




        ShowApp()


    }

    internal fun ShowApp() {
        // MainActivity2 is started only after the FCM token arrives; if fetching it fails, the
        // method logs and returns without navigating.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
            if (!task.isSuccessful) {
                Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }
            // Get new FCM registration token
            val token_push = task.result
            Log.w(TAG, viewer_id.toString())
            // запускаем 2ое активити и передаем параметры
            val intent = Intent(this@MainActivity, MainActivity2::class.java)
            // Every value travels as a string; MainActivity2 reads them with getString under these
            // same keys.
            intent.putExtra("token_true", token_true)
            intent.putExtra("viewer_id", viewer_id.toString())
            intent.putExtra("token_push", token_push)
            intent.putExtra("uniqueID", uniqueID)
            intent.putExtra("vk_user_id", vk_user_id.toString())
            startActivity(intent)
        }
    }

    // Splits the raw query on '&' and each pair on '='. It returns the value of the first matching
    // key, the text between its first and second '='. A key without '=' gives "", and an absent
    // key gives null. Values stay percent-encoded because rawQuery is used; for a=1&vk_user_id=7
    // the result is "7".
    private fun URI.findParameterValue( parameterName: String) =
        rawQuery.orEmpty()
            .split('&')
            .map {
                val parts = it.split('=')
                val key = parts.firstOrNull().orEmpty()
                val value = parts.drop(1).firstOrNull().orEmpty()
                key to value
            }
            .firstOrNull { it.first == parameterName }
            ?.second


    private fun onLoginFailed(exception: VKAuthException) {
        // Как минимум, токен не был получен в результате авторизации
    }

    // Requests wall, friends, stories, groups and offline scopes; the result arrives through the
    // authLauncher callback, and the returned 1 is constant.
    fun enterVk(): Int {
        authLauncher.launch(
            arrayListOf(
                VKScope.WALL, VKScope.FRIENDS, VKScope.STORIES, VKScope.GROUPS,
                VKScope.OFFLINE
            )
        )
        return 1
    }

}
