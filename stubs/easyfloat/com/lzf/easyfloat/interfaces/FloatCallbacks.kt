// Stand-in for EasyFloat's FloatCallbacks: the create-result callback the app registers.
package com.lzf.easyfloat.interfaces

import android.view.View

class FloatCallbacks {
    var createdResult: ((Boolean, String?, View?) -> Unit)? = null

    inner class Builder {
        fun createResult(action: (Boolean, String?, View?) -> Unit) {
            createdResult = action
        }
    }
}
