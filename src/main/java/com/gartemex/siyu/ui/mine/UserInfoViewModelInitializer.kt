/*
 * Provides a zero-argument factory that returns the UserInfoViewModel scoped to the given
 * ViewModelStoreOwner. Through ViewModelProvider, repeated calls with the same owner return the
 * same instance rather than creating new ones.
 */
package com.gartemex.siyu.ui.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.gartemex.siyu.ui.main.viewmodel.UserInfoViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class UserInfoViewModelInitializer(private val owner: ViewModelStoreOwner) :
    Lambda<ViewModel>(0), Function0<ViewModel> {

    override fun invoke(): ViewModel {
        // The ViewModel is created lazily on the first call and kept in the owner's store across
        // configuration changes.
        return ViewModelProvider(owner).get(UserInfoViewModel::class.java)
    }
}
