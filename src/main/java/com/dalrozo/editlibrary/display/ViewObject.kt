/*
 * Draws a bitmap placed inside an optional parent ViewGroup. Its global matrix is its own
 * transform, with the pivot measured against the bitmap size, followed by the parent's matrix.
 * onDraw records the canvas size, runs the optional pre-draw callback, then draws through that
 * matrix. toDisplayData goes the other way and reads position, scale and rotation back out of a
 * matrix.
 */
package com.dalrozo.editlibrary.display

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF

import com.dalrozo.gamecomboy.stage_contain.ViewGroup
import com.dalrozo.gamecomboy.utils.MathPointUtil
import com.dalrozo.gamecomboy.utils.MatrixUtil

open class ViewObject(bitmap: Bitmap? = null) : ViewData() {
    public var bitmap: Bitmap? = bitmap

    public var tag: String = ""
    public var paint: Paint = Paint()

    public var identificationId = -1

    var canvasWidth = 0
    var canvasHeight = 0

    var parent: ViewGroup? = null
        private set

    var callbackBeforeDraw: ((canvas: Canvas) -> Unit)? = null

    override fun toMatrix(matrix: Matrix): Matrix {
        // The bitmap size turns pivot fractions into pixel offsets; without a bitmap it is 0 and
        // the pivot has no effect.
        return super.toMatrix(getRealWidth(), getRealHeight(), matrix)
    }

    open fun onDraw(canvas: Canvas) {
        canvasWidth = canvas.width
        canvasHeight = canvas.height

        callbackBeforeDraw?.invoke(canvas)

        // The matrix is rebuilt on every draw, so changes to fields or to the parent show on the
        // next frame.
        val matrixLocal = toGlobalMatrix()
        if (bitmap != null)
            canvas.drawBitmap(bitmap!!, matrixLocal, paint)
    }

    fun toGlobalMatrix(): Matrix {
        return toMatrix(toParentMatrix())
    }

    fun toParentMatrix(matrix: Matrix = Matrix()): Matrix {
        // Without a parent the identity matrix is used and the argument is ignored.
        return parent?.toMatrix(matrix) ?: Matrix()
    }

    /**
     * The matrix argument is mutated: its translation is removed for the measurements and added
     * back at the end. x and y stay 0 when cross returns null. Flips are never set, so they stay
     * false.
     */
    fun toDisplayData(matrix: Matrix = toGlobalMatrix()): ViewData {
        return ViewData().also { data ->
            val matrixValues = FloatArray(9)
            matrix.getValues(matrixValues)
            val top = PointF(matrixValues[2], matrixValues[5])
            matrix.postTranslate(-top.x, -top.y)

            // Without a bitmap the size falls back to 1, the same as the unit measurement.
            val w = bitmap?.width ?: 1
            val h = bitmap?.height ?: 1
            val defaultPoints = MatrixUtil.parseMatrix(matrix, 1, 1)
            val points = MatrixUtil.parseMatrix(matrix, w, h)

            MathPointUtil.cross(points[0], points[2], points[1], points[3])?.let { center ->
                data.x = top.x + center.x * (2 * pivotX)
                data.y = top.y + center.y * (2 * pivotY)
            }
            data.scale = MathPointUtil.distance(PointF(), defaultPoints[1]).toFloat()
            data.rotation = MathPointUtil.angle(PointF(), defaultPoints[1]).toFloat()

            data.pivotX = pivotX
            data.pivotY = pivotY
            matrix.postTranslate(top.x, top.y)
        }
    }

    fun applyParent(parent: ViewGroup?) {
        this.parent = parent
    }

    open fun getRealWidth(): Int {
        return bitmap?.width ?: 0
    }

    open fun getRealHeight(): Int {
        return bitmap?.height ?: 0
    }

}
