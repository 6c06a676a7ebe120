package cn.kt.baselib.viewmode

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel

/**
 * Base of the view models; observes the lifecycle of the screen that adds it as an observer.
 */
open class BaseViewModel : ViewModel(), LifecycleObserver
