/*
 * Supplies a new, empty PublishDynamic each time it is invoked.
 */
package com.gartemex.siyu.ui.main

import com.gartemex.siyu.ui.main.bean.PublishDynamic

private object PublishBeanFactory : () -> PublishDynamic {

    override fun invoke(): PublishDynamic = PublishDynamic()

}
