/*
 * Captures ArrayList<UserBean> as a runtime Type for Gson.
 */
package com.gartemex.siyu.ui.im.dialog

import com.gartemex.siyu.bean.UserBean
import com.google.gson.reflect.TypeToken

class UserBeanListType : TypeToken<ArrayList<UserBean>>() {
}
