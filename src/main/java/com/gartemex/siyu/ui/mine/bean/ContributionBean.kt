/*
 * Keep-annotated profile and contribution total for one user; the vals keep their defaults unless
 * set outside Kotlin code.
 */
package com.gartemex.siyu.ui.mine.bean

import androidx.annotation.Keep
import com.gartemex.siyu.net.Gender

@Keep
class ContributionBean {
    var birthday: Long = 0
        /**
         * Birthday can be read anywhere but written only inside this class.
         */
        private set
    val nickName: String = ""
    val avatar: String = ""
    val autograph: String = ""
    val playerMoneyTotal: Double? = 0.00
    val gender: Gender = Gender.MALE
}
