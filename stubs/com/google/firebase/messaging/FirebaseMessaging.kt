// Stand-in for Firebase Messaging (needs Google's services): a push token made once per install.
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging {
    val token: Task<String>
        get() {
            val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
            val prefs = app.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
            val token = prefs.getString("token", null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString("token", it).apply()
            }
            // The task is already complete here, while Firebase's token task completes only after
            // a network round trip.
            return Tasks.forResult(token)
        }

    companion object {
        fun getInstance() = FirebaseMessaging()
    }
}
