// Stand-in for the VK SDK's auth types (see com/vk/api/sdk/VK.kt).
package com.vk.api.sdk.auth

import com.vk.api.sdk.exceptions.VKAuthException

/**
 * Only five of the SDK's scopes exist here.
 */
enum class VKScope { WALL, FRIENDS, STORIES, GROUPS, OFFLINE }

class UserId(val value: Long)

class VKAccessToken(val userId: UserId, val accessToken: String)

sealed class VKAuthenticationResult {
    class Success(val token: VKAccessToken) : VKAuthenticationResult()
    class Failed(val exception: VKAuthException) : VKAuthenticationResult()
}
