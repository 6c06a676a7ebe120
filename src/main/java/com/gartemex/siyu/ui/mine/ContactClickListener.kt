/*
 * Asks RxPermissions for write-external-storage access when the contact view is tapped, and hands
 * each result to ContactPermissionConsumer.
 */
package com.gartemex.siyu.ui.mine

import android.Manifest
import android.view.View
import com.tbruyelle.rxpermissions2.RxPermissions

class ContactClickListener(val activity: CertificationActivity) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        RxPermissions(activity)
            .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(ContactPermissionConsumer(this));
    }

}
