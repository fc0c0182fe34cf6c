/*
 * Reads a Matrix's affine part as the four mapped corners of a width-by-height box, turns two of
 * them into a Rect, and logs raw matrix values.
 */
package com.dalrozo.gamecomboy.utils

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.util.Log

class MatrixUtil {
  companion object {
    //returned value is (pos, b , c , d)
    fun parseMatrix(matrix: Matrix, width: Int = 1, height: Int = 1): Array<PointF> {
      val values = FloatArray(9)
      matrix.getValues(values)
      val pos = PointF(values[Matrix.MTRANS_X]    , values[Matrix.MTRANS_Y])

      val si = PointF(values[Matrix.MSCALE_X] * width , values[Matrix.MSKEW_Y] * width)
      val sj = PointF(values[Matrix.MSKEW_X] * height , values[Matrix.MSCALE_Y] * height)
      val jq = PointF(si.x + sj.x,si.y+sj.y)

      val b = PointF(pos.x + si.x , pos.y + si.y)
      val c = PointF(pos.x + jq.x , pos.y + jq.y)
      val d = PointF(pos.x + sj.x , pos.y + sj.y)

      return arrayOf(pos,b,c,d)
    }

    fun matrixToRectangle(matrix: Matrix, width: Int = 1, height: Int = 1) : Rect {
      val parsedMatrix = parseMatrix(matrix, width, height)
      val posX = parsedMatrix[0].x.toInt()
      val posY = parsedMatrix[0].y.toInt()
      // Only pos and the opposite corner c are used, so that example yields Rect(10, 5, 16, 13).
      val sizeX = (parsedMatrix[2].x - posX).toInt()
      val sizeY = (parsedMatrix[2].y - posY).toInt()
      return Rect(posX, posY, posX + sizeX, posY + sizeY)
    }

    fun printMatrix(matrix: Matrix) {
      val values = FloatArray(9)
      matrix.getValues(values)
      var result = "[ "
      for (i in 0..8) {
        result += "${values[i]} ,"
      }
      result += " ]"
      Log.i("##", "mbs_matrix : " + result)
    }

  }
}
