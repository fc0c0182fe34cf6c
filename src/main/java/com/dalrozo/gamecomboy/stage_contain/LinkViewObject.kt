package com.dalrozo.gamecomboy.stage_contain

import android.graphics.Bitmap
import com.dalrozo.editlibrary.display.ViewObject

// Mirrors the transform of the linked object; its own transform setters are ignored.
open class LinkViewObject(bitmap: Bitmap?) : ViewObject(bitmap) {

    /**
     * While unlinked, every getter returns 0 (scale included) or false, never this object's own
     * values.
     */
    var linkDisplayObject: ViewObject? = null

    override fun getX(): Float {
        return if (linkDisplayObject != null) {
            linkDisplayObject!!.x
        } else 0f
    }


    /**
     * Writes are dropped. Position, rotation, pivot, scale and flips always come from
     * linkDisplayObject.
     */
    override fun setX(x: Float) {}

    override fun getY(): Float {
        return if (linkDisplayObject != null) {
            linkDisplayObject!!.y
        } else 0f
    }


    override fun setY(y: Float) {}

    override fun getRotation(): Float {
        return if (linkDisplayObject != null) {
            linkDisplayObject!!.rotation
        } else 0f
    }


    override fun setRotation(rotation: Float) {}

    override fun getPivotX(): Float {
        return if (linkDisplayObject != null) {
            linkDisplayObject!!.pivotX
        } else 0f
    }


    override fun setPivotX(pivotX: Float) {}

    override fun getPivotY(): Float {
        return if (linkDisplayObject != null) {
            linkDisplayObject!!.pivotY
        } else 0f
    }


    override fun setPivotY(pivotY: Float) {}

    /**
     * With no link the scale is 0, not 1.
     */
    override fun getScale(): Float {
        return if (linkDisplayObject != null) {
            linkDisplayObject!!.scale
        } else 0f
    }


    override fun setScale(scale: Float) {}

    override fun getFlipX(): Boolean {
        return if (linkDisplayObject != null) {
            linkDisplayObject!!.flipX
        } else false
    }


    override fun setFlipX(flipX: Boolean) {}

    override fun getFlipY(): Boolean {
        return if (linkDisplayObject != null) {
            linkDisplayObject!!.flipY
        } else false
    }


    override fun setFlipY(flipY: Boolean) {}
}
