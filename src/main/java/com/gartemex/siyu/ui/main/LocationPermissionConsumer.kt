/*
 * Starts location on the application object only when permission is granted, and does nothing on
 * denial.
 */
package com.gartemex.siyu.ui.main

import com.gartemex.siyu.LApplication

import io.reactivex.functions.Consumer

private object LocationPermissionConsumer : Consumer<Boolean> {

    override fun accept(hasPermission: Boolean) {
        if (hasPermission) LApplication.app.startLocation()
    }
}
