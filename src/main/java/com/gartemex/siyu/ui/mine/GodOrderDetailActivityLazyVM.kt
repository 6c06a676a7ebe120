/*
 * Provides a lazy factory that gets PlayOrderDetailVM from ViewModelProvider for the given owner.
 * Repeated calls on the same owner return the same stored instance.
 */
package com.gartemex.siyu.ui.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.gartemex.siyu.ui.mine.view_model.PlayOrderDetailVM

class GodOrderDetailActivityLazyVM(private val owner: ViewModelStoreOwner) : Function0<ViewModel> {
    override fun invoke() = ViewModelProvider(owner).get(PlayOrderDetailVM::class.java)

}
