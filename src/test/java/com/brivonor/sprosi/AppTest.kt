/*
 * Runs MainActivity and MainActivity2 under Robolectric against a local Backend and checks the
 * start screen, VK login through the auth intent, the saved-session shortcut, the web app's URL
 * and JavaScript bridge, and fragment navigation. Backends are recorded by startBackend for
 * tearDown to stop, and activity starts are awaited by polling the main looper.
 */
package com.brivonor.sprosi

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import backend.Backend
import com.vk.api.sdk.VK
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val backends = mutableListOf<Backend>()

    /**
     * Backend's default port 0 gives a free port. A call with alsoBackend false moves only
     * sprosi.vkapi to a new, empty server and leaves sprosi.backend on the first one.
     */
    private fun startBackend(alsoBackend: Boolean) = Backend(7654321).also {
        backends += it
        val base = "http://127.0.0.1:${it.server.address.port}/"
        if (alsoBackend) System.setProperty("sprosi.backend", base + "SPROSI/")
        System.setProperty("sprosi.vkapi", base + "method/")
    }

    @Before
    fun setUp() {
        startBackend(true)
        // device1 is the uniqueID the tests expect in the web app's extras and the android_uid the
        // backend keys tokens by.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device1")
    }

    @After
    fun tearDown() = backends.forEach { it.server.stop(0) }

    // VK's auth, or MainActivity2 for a null action
    private fun started(activity: Activity, action: String?): Intent {
        // Polls for up to 500 rounds of 20 ms, about ten seconds, running pending main-looper work
        // each round. Intents whose action doesn't match are taken off the queue and dropped.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { if (it.action == action) return it }
            Thread.sleep(20)
        }
        throw AssertionError("nothing started")
    }

    private fun start(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun webApp(): WebView = Robolectric.buildActivity(MainActivity2::class.java,
        Intent().putExtra("token_true", "tok42").putExtra("viewer_id", "42").putExtra("token_push", "push1")
            .putExtra("uniqueID", "device1").putExtra("vk_user_id", "7")).setup().get().findViewById(R.id.webview)

    @Test
    fun startScreenAsksNotificationsAndStartsVkLoginForUnknownDevice() {
        val activity = start()
        assertNotNull(activity.findViewById(R.id.buttonLogin))
        assertNotNull(activity.findViewById(R.id.button_first))
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // 7654321 can only come from the backend's getAndroidApp answer, which holds an empty
        // token for device1 here.
        assertEquals(7654321, started(activity, VK.ACTION_AUTH).getIntExtra("app_id", 0))
    }

    @Test
    fun deepLinkAndVkLoginOpenTheWebApp() {
        // This link has no vk_user_id, and nothing is asserted about it, so it only has to start
        // without failing.
        start(Intent(Intent.ACTION_VIEW, Uri.parse("https://backend.example/")))
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://backend.example/SPROSI/?a=1&vk_user_id=77")))
        val shadow = shadowOf(activity)
        shadow.receiveResult(started(activity, VK.ACTION_AUTH), Activity.RESULT_CANCELED, null)
        // Drains the queue: after a cancelled login, no MainActivity2 start (the only one with a
        // null action) may be waiting.
        assertNull(generateSequence { shadow.nextStartedActivity }.firstOrNull { it.action == null })

        click(activity, R.id.buttonLogin)
        val auth = started(activity, VK.ACTION_AUTH)
        assertEquals(listOf("wall", "friends", "stories", "groups", "offline"), auth.getStringArrayListExtra("scopes"))
        shadow.receiveResult(auth, Activity.RESULT_OK, Intent().putExtra("access_token", "tok5").putExtra("user_id", 5L))
        val app = started(activity, null)
        assertEquals(MainActivity2::class.java.name, app.component?.className)
        assertEquals(listOf("tok5", "5", "device1", "77"), listOf("token_true", "viewer_id", "uniqueID", "vk_user_id").map { app.getStringExtra(it) })
        assertNotNull(app.getStringExtra("token_push"))
    }

    @Test
    fun savedSessionOpensTheWebAppWithoutLoginWhileVkKnowsTheToken() {
        // Robolectric's WebView loads nothing, so the test fetches index.php itself to make the
        // backend store tok42 and viewer 42 for device1.
        URL(shadowOf(webApp()).lastLoadedUrl).readText()
        assertEquals("42", started(start(), null).getStringExtra("viewer_id"))
        // The new server knows no token, so users.get answers with an error and the test expects
        // VK login to start again.
        startBackend(false)
        started(start(), VK.ACTION_AUTH)
    }

    @Test
    fun webAppLoadsTheBackendPageAndShowsToastsFromIt() {
        val webView = webApp()
        assertTrue(webView.settings.javaScriptEnabled)
        // The part after # is the vk_user_id extra, 7.
        assertEquals(System.getProperty("sprosi.backend") + "index.php?android=1&token=tok42&viewer_id=42&push_token=push1&android_uid=device1#7",
            shadowOf(webView).lastLoadedUrl)
        (shadowOf(webView).getJavascriptInterface("Android") as WebAppInterface).showToast("hello")
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fragmentsNavigateBothWays() {
        val activity = start()
        click(activity, R.id.button_first)
        // button_first disappearing shows that the second fragment has replaced the first.
        assertNull(activity.findViewById(R.id.button_first))
        click(activity, R.id.button_second)
        assertNotNull(activity.findViewById(R.id.button_first))
    }
}
