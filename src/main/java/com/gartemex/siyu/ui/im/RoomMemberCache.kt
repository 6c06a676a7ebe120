/*
 * Keeps the chat-room members this client has fetched, grouped by room id and then by account.
 * Only fetchMember and fetchMembers fill the cache, from the IM ChatRoomService results, so
 * getChatRoomMember returns only what an earlier fetch saved. One shared instance is reached
 * through getInstance.
 */
package com.gartemex.siyu.ui.im

import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.nimlib.sdk.chatroom.model.MemberQueryType

/**
 * Members of the chat rooms this client is in, by room and account, as last fetched from the IM
 * service.
 */
class RoomMemberCache private constructor() {

    /**
     * Room id to (account to member); a later fetch of the same account replaces its entry, and
     * entries leave only through clearRoomCache.
     */
    private val cache = HashMap<String, HashMap<String, ChatRoomMember>>()

    fun getChatRoomMember(roomId: String?, account: String?): ChatRoomMember? {
        if (roomId == null || account == null) return null
        return cache[roomId]?.get(account)
    }

    /**
     * A null list still creates the room's empty map.
     */
    private fun save(roomId: String, members: List<ChatRoomMember>?) {
        val room = cache.getOrPut(roomId) { HashMap() }
        members?.forEach { room[it.account] = it }
    }

    /** Fetches one member afresh; the callback gets it, or success false. */
    fun fetchMember(roomId: String?, account: String?, callback: SimpleCallback<ChatRoomMember>?) {
        // Empty ids answer false with code -1 without any request.
        if (roomId.isNullOrEmpty() || account.isNullOrEmpty()) {
            callback?.onResult(false, null, -1)
            return
        }
        NIMClient.getService(ChatRoomService::class.java).fetchRoomMembersByIds(roomId, listOf(account))
            .setCallback(object : RequestCallback<List<ChatRoomMember>> {
                override fun onSuccess(param: List<ChatRoomMember>?) {
                    save(roomId, param)
                    val member = param?.firstOrNull()
                    // A successful fetch that finds no one reports false with 404.
                    callback?.onResult(member != null, member, if (member != null) 200 else 404)
                }

                override fun onFailed(code: Int) {
                    callback?.onResult(false, null, code)
                }

                override fun onException(exception: Throwable?) {
                    callback?.onResult(false, null, -1)
                }
            })
    }

    /** Fetches up to [limit] online members of a room. */
    fun fetchMembers(roomId: String?, time: Long, limit: Int, callback: RequestCallback<List<ChatRoomMember>>) {
        // An empty room id fails with -1 before any request is sent.
        if (roomId.isNullOrEmpty()) {
            callback.onFailed(-1)
            return
        }
        NIMClient.getService(ChatRoomService::class.java)
            .fetchRoomMembers(roomId, MemberQueryType.ONLINE_NORMAL, time, limit)
            .setCallback(object : RequestCallback<List<ChatRoomMember>> {
                override fun onSuccess(param: List<ChatRoomMember>?) {
                    // Saved before the callback runs, so code in the callback can already read
                    // these members from the cache.
                    save(roomId, param)
                    callback.onSuccess(param)
                }

                override fun onFailed(code: Int) = callback.onFailed(code)

                override fun onException(exception: Throwable?) = callback.onException(exception)
            })
    }

    fun clearRoomCache(roomId: String?) {
        // A null or unknown room id removes nothing.
        cache.remove(roomId)
    }

    companion object {
        /**
         * Built on the first getInstance call.
         */
        private val single by lazy { RoomMemberCache() }

        @JvmStatic
        fun getInstance(): RoomMemberCache = single
    }
}
