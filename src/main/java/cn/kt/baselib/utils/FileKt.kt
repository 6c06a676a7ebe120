/*
 * Gives the text after a file's last dot.
 */
package cn.kt.baselib.utils

import java.io.File

fun File?.suffix(): String {
    // A null reference or a path that is not a regular file gives an empty string.
    if (this == null) return ""; if (!this.isFile) return ""
    return this.name.let {
        if (it.contains(".")) {
            // For example, "a.tar.gz" gives "gz".
            it.substring(it.lastIndexOf(".") + 1)
        } else ""
    }
}
