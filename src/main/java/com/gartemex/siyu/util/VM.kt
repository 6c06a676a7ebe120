/*
 * Reified helpers that get ViewModels from a ViewModelProvider, keyed by class, so the same owner
 * returns the same instance. The AndroidViewModel variants use the application's
 * AndroidViewModelFactory.
 */
package com.gartemex.siyu.util

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

inline fun <reified T : AndroidViewModel> AppCompatActivity.getAndroidVM(): T {
    return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(T::class.java)
}

inline fun <reified T : AndroidViewModel> Fragment.getAndroidVM(owner: ViewModelStoreOwner = this): T {
    // This reads activity!!, so call it only while the fragment is attached.
    return ViewModelProvider(owner, ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)).get(T::class.java)
}

/**
 * The provider is created only on first access, so the property can be declared before the
 * fragment is attached.
 */
inline fun <reified T : ViewModel> Fragment.lazyVM(owner: ViewModelStoreOwner = this): Lazy<T> {
    return lazy { ViewModelProvider(owner).get(T::class.java) }
}

inline fun <reified T : ViewModel> AppCompatActivity.getVM(owner: ViewModelStoreOwner = this): T {
    return ViewModelProvider(owner).get(T::class.java)
}

inline fun <reified T : ViewModel> Fragment.getVM(owner: ViewModelStoreOwner = this): T {
    return ViewModelProvider(owner).get(T::class.java)
}
