/*
 * Reads position, rotation, pivot, scale and flip from the ViewObject held in linkDisplayObject,
 * so a second object can follow another's placement while drawing its own bitmap. Each getter
 * reads the linked object on every access, so nothing is copied or cached. Until a link is set,
 * every numeric getter returns 0 and both flips return false.
 */
package com.dalrozo.gamecomboy.stage_contain

import android.graphics.Bitmap
import com.dalrozo.editlibrary.display.ViewObject

// Mirrors the transform of the linked object; its own transform setters are ignored.
open class LinkViewObject(bitmap: Bitmap?) : ViewObject(bitmap) {

    /**
     * Can be swapped or cleared at any time, and the change shows on the next read of any
     * transform property.
     */
    var linkDisplayObject: ViewObject? = null

    override var x: Float get() {
        return if (linkDisplayObject != null) {
            linkDisplayObject!!.x
        } else 0f
    }


        set(value) {}

    override var y: Float get() {
        return if (linkDisplayObject != null) {
            linkDisplayObject!!.y
        } else 0f
    }


        set(value) {}

    override var rotation: Float get() {
        return if (linkDisplayObject != null) {
            linkDisplayObject!!.rotation
        } else 0f
    }


        set(value) {}

    override var pivotX: Float get() {
        return if (linkDisplayObject != null) {
            linkDisplayObject!!.pivotX
        } else 0f
    }


        set(value) {}

    override var pivotY: Float get() {
        return if (linkDisplayObject != null) {
            linkDisplayObject!!.pivotY
        } else 0f
    }


        set(value) {}

    /**
     * With no link this returns 0 rather than an identity scale of 1, matching the other numeric
     * getters.
     */
    override var scale: Float get() {
        return if (linkDisplayObject != null) {
            linkDisplayObject!!.scale
        } else 0f
    }


        set(value) {}

    override var flipX: Boolean get() {
        return if (linkDisplayObject != null) {
            linkDisplayObject!!.flipX
        } else false
    }


        set(value) {}

    override var flipY: Boolean get() {
        return if (linkDisplayObject != null) {
            linkDisplayObject!!.flipY
        } else false
    }


        set(value) {}
}
