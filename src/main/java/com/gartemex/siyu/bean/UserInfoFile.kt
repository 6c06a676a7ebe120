/*
 * Describes one user media file with its audit state and media type, and is serializable so it can
 * be passed whole.
 */
package com.gartemex.siyu.bean

import com.gartemex.siyu.net.ApplyState
import com.gartemex.siyu.net.MediaType

import java.io.Serializable

/**
 * 文件详情
 * @property showId String?
 * @constructor
 */
data class UserInfoFile(val showId: String? = "") : Serializable {
    val auditTime: String = ""

    /**
     * 信息创建时间
     */
    val createTime: String = ""

    /**
     * 用户昵称
     */
    val nickName: String = ""

    /**
     * 用户id
     */
    val userId: String = ""

    /**
     * 媒体资源
     */
    val sourceUrl: String = ""

    /**
     * 技能封面
     */
    val resourcesUrl: String = ""

    /**
     * 审核状态
     */
    val applyState: ApplyState = ApplyState.IDLE

    /**
     * 文件类型
     */
    val type: MediaType = MediaType.AVATAR

    /**
     * 比较实体
     * 根据showid 实体
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is UserInfoFile) {
            return false
        }

        // Only showId is compared, so two entries with the same showId but different other fields
        // count as equal, and two null showIds match.
        return showId == other.showId
    }

    override fun hashCode(): Int {
        // A null showId hashes to 0, which keeps hashing consistent with equals for null showIds.
        return showId?.hashCode() ?: 0
    }
}
