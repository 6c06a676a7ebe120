package com.fennebex.picker.bean

/**
 * One picture or video on the device. Two Media are the same file when their paths match
 * (case ignored), as ImageGridAdapter compares them.
 */
class Media(val path: String, val name: String?, val time: Long, val type: TYPE) {

    enum class TYPE { IMAGE, VIDEO }

    override fun equals(other: Any?) = other is Media && other.path.equals(path, true)

    override fun hashCode() = path.lowercase().hashCode()
}
