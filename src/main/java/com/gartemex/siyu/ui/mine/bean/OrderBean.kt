/*
 * Holds one order's data and turns its state into display text, colors and button choices. Text
 * and color lookups check disputeState first, so an agreed refund dispute outranks the order
 * state. They then branch on state, with a fallback for any other value or null. Price strings
 * combine money, chargingType and buyNumber, and several time and money defaults are copied from
 * fields declared above them.
 */
package com.gartemex.siyu.ui.mine.bean

import android.content.res.Resources

import cn.kt.baselib.utils.format

import com.gartemex.siyu.R
import com.gartemex.siyu.net.ChargingType
import com.gartemex.siyu.net.DisputeState
import com.gartemex.siyu.net.OrderState
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.util.getOrderTime

import java.io.Serializable

class OrderBean(val orderId: String = "") : Serializable {
    var itemType: Int = 0

    // 唯一辨别ID，为空时使用订单ID
    val showId: String = ""
        get() {
            // Falls back to orderId when the stored value is null or empty, so with the default
            // empty value showId equals orderId.
            return if (field.isNullOrEmpty()) {
                orderId
            } else {
                field
            }
        }

    var state: OrderState? = OrderState.IDLE
    var playerAvatar: String = ""        // 大神头像
    var avatar: String = ""              // 用户头像
    var title: CharSequence? = ""

    val userId: String = ""              // 用户id
    val userNickName: String = ""        // 用户昵称
    val skillName: String = ""           // 技能名称
    val skillId: String = ""             // 技能ID
    val skillIcon: String = ""          // 技能图标
    val startTime: Long? = 0L            // 开始时间
    var scoreState: StateBoolean? = StateBoolean.NO // 评分状态
    val orderNo: String = ""             // 订单编号
    val orderMoney: Double? = 0.0
    /**
     * The default is copied from orderMoney during construction, so it starts at 0.0, and
     * refundMoney below in turn copies money.
     */
    val money: Double? = orderMoney
    val mark: String = ""                // 用户备注
    val cancelMark: String = ""          // 用户取消原因
    /**
     * The default copies startTime, and invalidTime through refundTime each copy the field above
     * them, so the whole chain starts at 0L. Initializers run once, top to bottom, so reordering
     * these lines would make a field read one that is not yet set.
     */
    val createTime: Long? = startTime   // 创建时间
    val chargingType: ChargingType? = ChargingType.A_ROUND  // 计费类型
    val buyNumber: String? = ""          // 购买数量
    val disputeState: DisputeState? = DisputeState.NOTHING // 当前争议状态
    var disputeLogVo: DisputeInfo? = null
        private set
    val playerUserId: String = ""        // 大神用户id
    val playNickName: String = ""        // 大神nickname
    val playerMoney: Float? = 0f          // 大神到手收益
    val platformMoney: Float? = playerMoney // 平台抽佣
    val userImCode: String = ""          // 用户imid
    val playImCode: String = ""          // 大神imid
    val invalidTime: Long? = createTime // 失效时间
    val confirmTime: Long? = invalidTime // 确认完成时间
    val applyTime: Long? = confirmTime  // 申请退款时间
    val endTime: Long? = applyTime      // 完成时间
    val refundTime: Long? = endTime     // 退款时间
    val refundMoney: Double? = money    // 退款金额

    // 获取订单状态说明
    val orderStateStr: String get() {
        // An agreed refund dispute, from the player or the system, overrides state: IN_SERVICE
        // with SYS_AGREE yields 已退款. A null state falls to the else branch.
        val disputeSta = disputeState
        if (disputeSta == DisputeState.PLAYER_AGREE || disputeSta == DisputeState.SYS_AGREE) {
            return "已退款"
        }
        return when (state) {
            OrderState.PENDING_PAYMENT -> "待付款"
            OrderState.WAITING_LIST -> "待接单"
            OrderState.TO_BE_SERVED -> "待服务"
            OrderState.IN_SERVICE -> "进行中"
            OrderState.COMPLETED -> "已完成"
            OrderState.REFUNDED -> "已退款"
            OrderState.CANCEL -> "已取消"
            OrderState.REFUNDING -> "退款中"
            else -> "未知状态"
        }
    }

    fun getOrderStateStrColor(resource: Resources): Int {
        // Branches in the same order as orderStateStr, so each label gets its matching color. A
        // change to one branch list needs the same change in the other.
        val disputeSta = disputeState
        if (disputeSta == DisputeState.PLAYER_AGREE || disputeSta == DisputeState.SYS_AGREE) {
            return resource.getColor(R.color.color_FFFF3333)
        }
        return when (state) {
            OrderState.PENDING_PAYMENT -> resource.getColor(R.color.color_FF00AB21)
            OrderState.WAITING_LIST -> resource.getColor(R.color.color_FF0600AB)
            OrderState.TO_BE_SERVED -> resource.getColor(R.color.color_FFFFB433)
            OrderState.IN_SERVICE -> resource.getColor(R.color.color_FF00AB21)
            OrderState.COMPLETED -> resource.getColor(R.color.color_FF333333)
            OrderState.REFUNDED -> resource.getColor(R.color.color_FFFF3333)
            OrderState.CANCEL -> resource.getColor(R.color.color_FFCBCBCB)
            OrderState.REFUNDING -> resource.getColor(R.color.color_FFFF3333)
            else -> resource.getColor(R.color.color_FFCBCBCB)
        }
    }

    // 获取订单状态操作按钮
    fun getStateAction(): String {
        // A null state returns an empty label before the when, and empty means no action text. For
        // COMPLETED the label depends on whether scoreState is YES.
        val order = state ?: return ""
        return when (order) {
            OrderState.PENDING_PAYMENT -> "立即支付"
            OrderState.IN_SERVICE -> "确认完成"
            OrderState.COMPLETED -> if (scoreState == StateBoolean.YES) "我的评价" else "去评价"
            else -> ""
        }
    }

    fun getOrderStateTip(): String {
        // Unlike orderStateStr, this ignores disputeState; null and every state other than the
        // four listed get the chat prompt.
        return when (state) {
            OrderState.PENDING_PAYMENT -> "等待用户付款"
            OrderState.WAITING_LIST -> "等待大神接单"
            OrderState.TO_BE_SERVED -> "等待大神服务"
            OrderState.IN_SERVICE -> "订单进行中"
            else -> "下单前聊一聊"
        }
    }

    // 是否显示右边操作按钮
    fun showRightActionBtn(): Boolean {
        // True for exactly the three states where getStateAction can return non-empty text, so the
        // two should change together.
        if (state == OrderState.PENDING_PAYMENT || state == OrderState.IN_SERVICE || state == OrderState.COMPLETED) {
            return true
        }
        return false
    }

    // 是否显示左边操作按钮
    fun showLeftActionBtn(): Boolean {
        if (state == OrderState.COMPLETED) {
            return true
        }
        return false
    }

    fun getDisputeStateStr(): String {
        // Only the three system dispute outcomes have text; any other value, including null,
        // returns empty.
        return when (disputeState) {
            DisputeState.SYS_PENDING -> "待处理"
            DisputeState.SYS_REFUSE -> "拒绝退款"
            DisputeState.SYS_AGREE -> "同意退款"
            else -> ""
        }
    }

    val price: String get() {
        return "${money.format()}币/${chargingType?.value}"
    }

    // 获取总价
    val allPrice: String get() {
        // A missing or non-integer buyNumber, including the default empty string, counts as 0.
        // Example: money 12.5 and buyNumber "3" give 37.5 before formatting.
        val buyNum = buyNumber?.toIntOrNull() ?: 0
        // money is a val, so this null check smart-casts it for the multiplication. A null money
        // returns the literal "0" without formatting.
        return if (null != money) {
            (money * buyNum).format("##").toString()
        } else {
            "0"
        }
    }

    val timeAndPrice: String get() {
        // Unlike allPrice, this inserts buyNumber as raw text, so the default empty string leaves
        // nothing after the x.
        return "${getOrderTime(startTime)}  ${money.format()}币/${chargingType?.value}x$buyNumber"
    }

    /**
     * The same check getStateAction uses to pick between its two COMPLETED labels.
     */
    val isEvaluate: Boolean get() = scoreState == StateBoolean.YES
}
