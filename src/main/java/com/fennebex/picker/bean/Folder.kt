package com.fennebex.picker.bean

/**
 * A directory holding media; cover is its newest item.
 */
class Folder(val name: String?, val path: String, var cover: Media?) {
    var media: MutableList<Media>? = ArrayList()

    override fun equals(other: Any?) = other is Folder && other.path.equals(path, true)

    override fun hashCode() = path.lowercase().hashCode()
}
