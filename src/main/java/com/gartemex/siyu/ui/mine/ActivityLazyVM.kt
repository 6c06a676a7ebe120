package com.gartemex.siyu.ui.mine

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/** The activity's view model of type T, looked up at first use (EditUserInfoActivity's `by lazyVM()`). */
internal inline fun <reified T : ViewModel> AppCompatActivity.lazyVM(owner: ViewModelStoreOwner = this): Lazy<T> =
    lazy { ViewModelProvider(owner).get(T::class.java) }
