// Stand-in for the VK SDK's auth failure (see com/vk/api/sdk/VK.kt).
package com.vk.api.sdk.exceptions

class VKAuthException : Exception("VK authorization failed or was cancelled")
