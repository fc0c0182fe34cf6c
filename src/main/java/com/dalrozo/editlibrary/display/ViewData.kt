/*
 * Holds a 2D placement (position, rotation, pivot as a fraction of size, uniform scale, flips) and
 * turns it into an android Matrix. Values can be copied from another instance or cloned into a new
 * one, and toMatrix composes the placement in front of an outer matrix.
 */
package com.dalrozo.editlibrary.display

import android.graphics.Matrix
import androidx.core.math.MathUtils

open class ViewData {
    constructor() {}
    /**
     * A null argument leaves that field at its default, and non-null pivots still pass through the
     * clamping setters.
     */
    constructor(

        x: Float?, y: Float?,
        rotation: Float?,
        pivotX: Float?, pivotY: Float?,
        scale: Float?
    ) {
        if (x != null) this.x = x
        if (y != null) this.y = y
        if (rotation != null) this.rotation = rotation
        if (pivotX != null) this.pivotX = pivotX
        if (pivotY != null) this.pivotY = pivotY
        if (scale != null) this.scale = scale
    }

    open var x: Float = 0f
    open var y: Float = 0f
    open var rotation: Float = 0f
    // Pivot is a fraction of the size, kept within [0, 1]
    open var pivotX: Float = 0.5f
        set(value) {
            field = MathUtils.clamp(value, 0f, 1f)
        }
    open var pivotY: Float = 0.5f
        set(value) {
            field = MathUtils.clamp(value, 0f, 1f)
        }
    open var scale: Float = 1f

    open var flipX: Boolean = false

    open var flipY: Boolean = false

    /**
     * Pivot is not copied, so this object keeps its own pivot while taking the other's placement.
     */
    fun setDisplayData(viewData: ViewData) {
        x = viewData.x
        y = viewData.y
        rotation = viewData.rotation
        scale = viewData.scale
        flipX = viewData.flipX
        flipY = viewData.flipY
    }

    /**
     * Unlike setDisplayData, the copy includes the pivot.
     */
    fun toDisplayData(): ViewData {
        return ViewData().also { d ->
            d.x = x
            d.y = y
            d.rotation = rotation
            d.scale = scale
            d.pivotX = pivotX
            d.pivotY = pivotY
            d.flipX = flipX
            d.flipY = flipY
        }
    }

    fun toMatrix(): Matrix {
        return toMatrix(Matrix())
    }

    open fun toMatrix(matrix: Matrix): Matrix {
        // With a size of 0 the pivot offset is zero, so scale and rotation act about the local
        // origin.
        return toMatrix(0, 0, matrix)
    }

    /**
     * The argument is never modified; it is only appended last. Steps: move the pivot point to the
     * origin, flip, scale, rotate in degrees, move to (x, y), then apply the outer matrix.
     * Example: width 100, pivotX 0.5, scale 2, x 10: local x 100 goes to 50, then 100, then 110.
     */
    open fun toMatrix(width: Int, height: Int, matrix: Matrix): Matrix {
        return Matrix().also { m ->
            m.postTranslate(
                -(pivotX * width), -(pivotY * height)
            )
            if (flipX || flipY)
                m.postScale(if (flipX) -1f else 1f, if (flipY) -1f else 1f)
            m.postScale(scale, scale)
            m.postRotate(rotation)
            m.postTranslate(x, y)
            m.postConcat(matrix)
        }
    }

}
