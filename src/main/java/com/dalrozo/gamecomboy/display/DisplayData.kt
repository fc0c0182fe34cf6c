/*
 * Holds a display node's position, pivot and scale, turns them into an android Matrix, and follows
 * the parent chain to give global values. globalDisplayData adds up only x and y along the chain.
 * toGlobalMatrix applies each ancestor's full pivot, scale and translation in turn. Width and
 * height are 0 here, so pivot offsets only take effect where a subclass overrides them.
 */
package com.dalrozo.gamecomboy.display

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF

open class DisplayData {

    var parent:DisplayData? = null
    var x: Float = 0F
    var y:Float = 0F
    open var pivotX: Float = 0.5F
    open var pivotY:Float = 0.5F
    var scale:Float = 1F
    var tag:String = ""
    /**
     * Anti-aliasing, bitmap filtering and dithering are off, so bitmaps drawn scaled with this
     * paint keep hard pixel edges.
     */
    var paint = Paint().apply {
        isAntiAlias = false
        isFilterBitmap = false
        isDither = false
    }

    /**
     * Recurses up through the parents: the result's x and y are the sum of every ancestor's x and
     * y, while pivot and scale come from this node alone.
     */
    open fun globalDisplayData():DisplayData {
        return sumDisplayData(this, parent?.globalDisplayData())
    }

    open fun copyDisplayData(displayData: DisplayData = this):DisplayData {
        return DisplayData().apply {
            x = displayData.x
            y = displayData.y
            pivotX = displayData.pivotX
            pivotY = displayData.pivotY
            scale = displayData.scale
        }
    }

    /**
     * Null restores the defaults: position at the origin, centred pivot and scale 1.
     */
    fun setDisplayData(displayData:DisplayData?) {
        if(displayData!=null) {
            x = displayData.x
            y = displayData.y
            pivotX = displayData.pivotX
            pivotY = displayData.pivotY
            scale = displayData.scale
        } else {
            x = 0F
            y = 0F
            pivotX = 0.5F
            pivotY = 0.5F
            scale = 1F
        }
    }

    open fun sumDisplayData(displayDataA:DisplayData?, displayDataB:DisplayData?):DisplayData {
        return copyDisplayData(displayDataA ?: DisplayData()).apply {
            displayDataB?.let {
                x += it.x
                y += it.y
            }
        }
    }

    open val width:Int get() {
        return 0
    }

    open val height:Int get() {
        return 0
    }

    /**
     * The order matters: move the pivot to the origin, scale around it, then move to x,y. For
     * example, width 100, pivotX 0.5, scale 2 and x 10 map local x 0 to (0 - 50) * 2 + 10 = -90.
     */
    open fun toMatrix(matrix: Matrix): Matrix {
        return matrix.apply {
            postTranslate(-(width * pivotX), -(height * pivotY))
            postScale(scale, scale)
            postTranslate(x, y)
        }
    }

    private fun defaultMatrix():Matrix {
        return Matrix()
    }

    open fun toMatrix(): Matrix {
        return toMatrix(defaultMatrix())
    }

    /**
     * Applies this node's transform and then passes the same matrix to each parent in turn, so
     * ancestor transforms are applied last; a root returns its own result.
     */
    open fun toGlobalMatrix(matrix:Matrix = defaultMatrix()):Matrix {
        return toMatrix(matrix).apply {
            parent?.toGlobalMatrix(this)?.let {
                return it
            }
        }
    }

    fun translate(point:PointF) {
        x = point.x
        y = point.y
    }

    fun getCenterPointInGlobal():PointF {
        val globalDisplayData = globalDisplayData()
        val w = width.toFloat()
        val h = height.toFloat()

        val centerX = globalDisplayData.x + (w * 0.5F)
                .minus(w * pivotX)

        val centerY = globalDisplayData.y + (h * 0.5F)
                .minus(h * pivotY)

        return PointF(centerX, centerY)
    }
}
