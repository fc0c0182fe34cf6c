/*
 * Converts Android drawing objects into canvasgl ones: a Paint into a GLPaint, and an affine
 * Matrix into a BitmapMatrix built from translation, axis scales and rotation.
 */
package com.dalrozo.gamecomboy.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import com.chillingvan.canvasgl.ICanvasGL
import com.chillingvan.canvasgl.glcanvas.GLPaint

class GLUtil {

  companion object {

    /**
     * Only color, style and stroke width carry over.
     */
    fun paintToGLPaint(paint: Paint): GLPaint {
      val result = GLPaint()
      result.color = paint.color
      result.style = paint.style
      result.lineWidth = paint.strokeWidth
      return result
    }

    fun matrixToBitmapMatrix(
      matrix: Matrix,
      bitmap: Bitmap? = null
    ) : ICanvasGL.BitmapMatrix {

      val values = FloatArray(9)
      matrix.getValues(values)

      val posX = values[Matrix.MTRANS_X]
      val posY = values[Matrix.MTRANS_Y]

      // Each scale is the length of a matrix column, so it is never negative, and the rotation is
      // the first column's angle in degrees; a plain 90° rotation (MSCALE_X 0, MSKEW_Y 1) gives
      // rotateZ 90 and scaleX 1.
      val scaleX = MathPointUtil.distance(PointF(), PointF(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y])).toFloat()
      val scaleY = MathPointUtil.distance(PointF(), PointF(values[Matrix.MSKEW_X], values[Matrix.MSCALE_Y])).toFloat()
      val rotateZ = MathPointUtil.angle(PointF(), PointF(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y])).toFloat()

      val glMatrix =
        ICanvasGL.BitmapMatrix()

      // With a bitmap, the offset between its center and that center rotated by rotateZ is applied
      // before the position translate and the scale.
      if(bitmap != null) {
        val pivot = PointF(bitmap.width * 0.5f, bitmap.height * 0.5f)
        val rotatedPivot = MathPointUtil.rotateBy(rotateZ, pivot)
        glMatrix.rotateZ(rotateZ)
        glMatrix.translate(rotatedPivot.x - pivot.x, rotatedPivot.y - pivot.y)
      }else {
        glMatrix.rotateZ(rotateZ)
      }

      glMatrix.translate(posX, posY)
      glMatrix.scale(scaleX, scaleY)

      return glMatrix
    }
  }
}
