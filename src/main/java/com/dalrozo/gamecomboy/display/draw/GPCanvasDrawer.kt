/*
 * Renders IDrawer calls as quads through a GLRenderer whose y axis starts at the bottom rather
 * than the top as on a Canvas. Each draw reduces its input to x, y, width, height, rotation,
 * texture id and color, flips the position with glPointToGlobalPoint, then hands them to
 * renderer.draw. Bitmaps are turned into textures by renderer.getTexture, while rectangles go
 * through with texture 0 and the paint's color.
 */
package com.dalrozo.gamecomboy.display.draw

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF

import com.dalrozo.gamecomboy.utils.MathPointUtil
import com.dalrozo.libgp.opengl.GLRenderer

class GPCanvasDrawer(private val renderer: GLRenderer) : IDrawer {

    override fun getTarget(): Any? = renderer

    override fun getWidth() = renderer.canvasWidth

    override fun getHeight() = renderer.canvasHeight

    // Flips a top-left based point into the renderer's bottom-left based coordinates.
    fun glPointToGlobalPoint(glPoint: Point, width: Int, height: Int): Point {
        // On a canvas 144 high, a quad 16 high with its top at y 10 gets y = 144 - 16 - 10 = 118,
        // so its top edge stays 10 pixels below the top of the canvas.
        return Point(
            glPoint.x,
            getHeight() - height - glPoint.y
        )
    }

    override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float) {
        val texture = getTextureId(bitmap)
        glPointToGlobalPoint(
            Point(
                left.toInt(),
                top.toInt()
            ), bitmap.width, bitmap.height
        ).also {
            renderer.draw(
                it.x,
                it.y,
                bitmap.width,
                bitmap.height,
                0.0f,
                texture,
                Color.BLACK
            )
        }
    }

    override fun drawBitmap(bitmap: Bitmap, matrix: Matrix) {
        val texture = getTextureId(bitmap)
        val matrixValues = FloatArray(9).also {
            matrix.getValues(it)
        }
        // The translation is taken as the top-left corner, before any scaling of the quad.
        val left = matrixValues[Matrix.MTRANS_X]
        val top = matrixValues[Matrix.MTRANS_Y]
        // Scale and rotation are derived from the lengths and angle of the matrix column vectors.
        val dx = MathPointUtil.distance(
            PointF(), PointF(
                matrixValues[Matrix.MSCALE_X],
                matrixValues[Matrix.MSKEW_Y]
            )
        ).toFloat()
        val dy = MathPointUtil.distance(
            PointF(), PointF(
                matrixValues[Matrix.MSKEW_X],
                matrixValues[Matrix.MSCALE_Y]
            )
        ).toFloat()
        // The rotation is read from the first column alone, so skew that is not part of a rotation
        // is lost.
        val degree = MathPointUtil.angle(
            PointF(), PointF(
                matrixValues[Matrix.MSCALE_X],
                matrixValues[Matrix.MSKEW_Y]
            )
        ).toFloat()
        // For a 16 by 16 bitmap scaled 2x with no rotation, dx and dy are both 2, which gives a 32
        // by 32 quad.
        val width = (bitmap.width * dx).toInt()
        val height = (bitmap.height * dy).toInt()
        glPointToGlobalPoint(
            Point(
                left.toInt(),
                top.toInt()
            ), width, height
        ).also {
            renderer.draw(
                it.x,
                it.y,
                width,
                height,
                degree,
                texture,
                Color.BLACK
            )
        }
    }

    private fun getTextureId(bitmap: Bitmap): Int {
        // If the renderer gives no texture, id 0 is used, the same id that drawRect passes for a
        // plain color fill.
        return renderer.getTexture(bitmap)?.textureId ?: 0
    }

    override fun drawRect(rect: Rect, paint: Paint) {
        drawRect(RectF(rect), paint)
    }

    override fun drawRect(rect: RectF, paint: Paint) {
        val left = rect.left.toInt()
        val top = rect.top.toInt()
        // Width is right minus the truncated left, so the fraction of left is added to the width:
        // left 1.5 and right 10.0 give left 1 and width 9.
        val width = (rect.right - left).toInt()
        val height = (rect.bottom - top).toInt()

        glPointToGlobalPoint(
            Point(left, top), width, height
        ).also {
            renderer.draw(it.x, it.y, width, height, 0.0f, 0, paint.color)
        }
    }

}
