/*
 * Compound LinearLayout that inflates a fixed layout and shows a user's age text, gender-marked
 * through the selected state, plus VIP and nobility icons, hiding each part whose data is missing.
 * update(UserBean) unpacks the bean into the four-argument update, which looks up each child by id
 * on every call. hideAge can override the age label's visibility afterwards, until the next update
 * sets it again.
 */
package com.gartemex.siyu.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.util.getAgeAndConstellation
import com.facebook.drawee.view.SimpleDraweeView

/**
 * 会员信息(性别 年龄 会员等级 贵族等级)
 */
class AgeGenderVipView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With this view passed as root, the inflated children are attached directly to this
        // LinearLayout.
        inflater.inflate(R.layout.view_age_gender_vip, this)
    }

    fun update(user: UserBean) {
        update(user.birthday, user.gender, user.vipIconUrl, user.titleIconUrl)
    }

    fun update(birthday: Long?, gender: Gender?, vipIconUrl: String?, titleIconUrl: String?) {
        // A null or non-positive birthday, such as 0, hides the age label entirely.
        if (birthday != null && birthday > 0) {
            val item = birthday.getAgeAndConstellation()
            // Only the first element of the result is shown. If the list is empty, the label keeps
            // its previous text but is still made visible.
            if (item.isNotEmpty()) {
                findViewById<TextView>(R.id.tvGenderAge).text = item[0]
            }
            // Selected is true only for FEMALE, so a null gender is treated the same as any other
            // non-female value.
            findViewById<TextView>(R.id.tvGenderAge).isSelected = gender == Gender.FEMALE
            findViewById<TextView>(R.id.tvGenderAge).visible()
        } else {
            findViewById<TextView>(R.id.tvGenderAge).gone()
        }
        // A null or empty URL hides the icon instead of leaving a stale image; the nobility icon
        // below follows the same rule.
        if (!vipIconUrl.isNullOrEmpty()) {
            findViewById<SimpleDraweeView>(R.id.ivVip).setImageURI(vipIconUrl)
            findViewById<SimpleDraweeView>(R.id.ivVip).visible()
        } else {
            findViewById<SimpleDraweeView>(R.id.ivVip).gone()
        }
        if (!titleIconUrl.isNullOrEmpty()) {
            findViewById<SimpleDraweeView>(R.id.ivNobility).setImageURI(titleIconUrl)
            findViewById<SimpleDraweeView>(R.id.ivNobility).visible()
        } else {
            findViewById<SimpleDraweeView>(R.id.ivNobility).gone()
        }
    }

    fun hideAge(hide: Boolean) {
        if (hide) {
            findViewById<TextView>(R.id.tvGenderAge).gone()
        } else {
            findViewById<TextView>(R.id.tvGenderAge).visible()
        }
    }
}
