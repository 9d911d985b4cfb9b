// Stand-in for the VK SDK's auth types (see com/vk/api/sdk/VK.kt).
package com.vk.api.sdk.auth

import com.vk.api.sdk.exceptions.VKAuthException

enum class VKScope { WALL, FRIENDS, STORIES, GROUPS, OFFLINE }

class UserId(private val value: Long) {
    fun getValue() = value
}

class VKAccessToken(private val userId: UserId, private val accessToken: String) {
    fun getUserId() = userId
    fun getAccessToken() = accessToken
}

sealed class VKAuthenticationResult {
    class Success(val token: VKAccessToken) : VKAuthenticationResult()
    class Failed(val exception: VKAuthException) : VKAuthenticationResult()
}
