/*
 * Function object that maps a UserBean to its nickName, or an empty string when nickName is null.
 */
package com.gartemex.siyu.ui.main

import com.gartemex.siyu.bean.UserBean

internal object DynamicTextDetailActivityRefreshUiUsers : Function1<UserBean,CharSequence> {
    override fun invoke(user: UserBean): CharSequence {
        return user.nickName?:""
    }
}
