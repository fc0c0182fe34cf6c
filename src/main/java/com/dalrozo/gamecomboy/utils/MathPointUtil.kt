package com.dalrozo.gamecomboy.utils

import android.graphics.PointF
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class MathPointUtil {

  companion object {
    /**
     * 두 직선 AB와 CD의 교점 좌표를 구한다.
     *
     * @param ap1 직선 AB의 시작 좌표 PointF
     * @param ap2 직선 AB의 끝 좌표 PointF
     * @param bp1 직선 CD의 시작 좌표 PointF
     * @param bp2 직선 CD의 끝 좌표 PointF
     * @return 두 직선의 교점 좌표 PointF. 교점이 없으면 null을 반환한다.
     */
    fun cross(ap1: PointF, ap2: PointF, bp1: PointF, bp2: PointF): PointF? {

      // Line AB를 표현하는 직선의 매개변수 방정식 a1 + (a2-a1)u
      // Line CD를 표현하는 직선의 매개변수 방정식 b1 + (b2-b1)v
      // 두 직선이 교차한다면 다음과 같다.
      // a1 + (a2-a1)u = b1 + (b2-b1)v
      // (a2-a1)u - (b2-b1)v = b1 - a1

      // 위의 방정식을 행렬을 풀어 쓰면 다음과 같다.
      // |(a.x2-a.x1) -(b.x2-b.x1)| |u| = |b.x1-a.x1|
      // |(a.y2-a.y1) -(b.y2-b.y1)| |v| = |b.y1-a.y1|

      // 이 행렬 방정식은 다음과 같이 풀 수 있다.(역행렬 이용) (단, 아래의 det는 determinant, 즉 행렬식)
      // |u| = 1/det(A) | -(b.y2-b.y1) (b.x2-b.x1) | |b.x1-a.x1|
      // |v|             |-(a.y2-a.y1) (a.x2-a.x1) | |b.y1-a.y1|

      // 위의 식에서 두개의 선이 평행하다면 det(A)는 0이 되고, 0으로 나눌 수 없으므로 평행한 경우 무조건 교차점이 없다고 판단해도 안전하다.
      val det =
        (bp2.y - bp1.y) * (ap2.x - ap1.x) - (bp2.x - bp1.x) * (ap2.y - ap1.y)
      if (det == 0f) {
        // 두개의 선이 평행함을 의미한다.
        // 평행하며 한 직선 위에 있는 두개의 선일 경우 교차점이 무수히 많다고 할 수 있으나 여기서는 그냥 null 리턴
        return null
      }

      // u and v are the parameters along AB and CD. For A(0,0)–(2,0) and C(1,-1)–(1,1): det = 4,
      // both numerators = 2, u = v = 0.5, giving the point (1,0).
      val uNumerator =
        (bp2.x - bp1.x) * (ap1.y - bp1.y) - (bp2.y - bp1.y) * (ap1.x - bp1.x)
      val vNumerator =
        (ap2.x - ap1.x) * (ap1.y - bp1.y) - (ap2.y - ap1.y) * (ap1.x - bp1.x)
      val u = uNumerator / det
      val v = vNumerator / det
      // Restricts the result to both segments, with endpoints included.
      return if (u < 0 || u > 1 || v < 0 || v > 1) {
        null
      } else if (uNumerator == 0f && vNumerator == 0f) {
        null
      } else {
        PointF(
          (ap2.x - ap1.x) * u + ap1.x,
          (ap2.y - ap1.y) * u + ap1.y
        )
      }
    }


    fun distance(ap: PointF, bp: PointF): Double {
      return sqrt(
        abs(bp.x - ap.x).toDouble().pow(2.0) +
        abs(bp.y - ap.y).toDouble().pow(2.0))
    }

    /**
     * atan2 result converted to degrees, in the range -180..180.
     */
    fun angle(ap: PointF, bp: PointF) : Double {
      val rad = radian(ap, bp)
      return rad*180/Math.PI
    }

    fun radian(ap: PointF, bp: PointF): Double {

      val ax = ap.x
      val bx = bp.x
      val dx = bx - ax

      val ay = ap.y
      val by = bp.y
      val dy = by - ay

      return atan2(dy.toDouble(),dx.toDouble())
    }

    /**
     * Point at the given angle in radians and the given distance from startPoint.
     */
    fun findPointF(
      radian: Double,
      distance: Float,
      startPoint: PointF = PointF(0f,0f)
    ): PointF {
      return PointF(
        startPoint.x + cos(radian).toFloat() * distance,
        startPoint.y + sin(radian).toFloat() * distance
      )
    }


    /**
     * rotateBy(float degrees, PointF point, PointF startPoint)
     * @param  degrees     float     회전 시킬 각도
     * @param  point       [PointF]  회전 시킬 점의좌표
     * @param  startPoint  [PointF]  회전의 기준점
     * @return Point  회전한 이후의 점의 좌표를 반환합니다.
     *
     *  행렬 회전 변환(2D) 공식을 그대로 적용합니다
     *
     *            x' = x*cos(t) - y*sin(t)
     *            y' = x*sin(t) + y*cos(t)
     */
    fun rotateBy(
      degrees: Float,
      point: PointF,
      startPoint: PointF = PointF()
    ): PointF {
      val angle = -degrees
      var x = point.x
      var y = point.y

      x -= startPoint.x
      y -= startPoint.y

      val rValue = abs(Math.toRadians(angle.toDouble()))
      val cosine = cos(rValue).toFloat()
      val sine = sin(rValue).toFloat()

      val rotatedX: Float
      val rotatedY: Float

      // The sign flip combined with abs makes both branches rotate by +degrees. For example,
      // rotateBy(90f, PointF(1f, 0f)) gives about (0, 1).
      if (angle >= 0) {
        rotatedX = x * cosine + y * sine
        rotatedY = y * cosine - x * sine
      } else {
        rotatedX = x * cosine - y * sine
        rotatedY = y * cosine + x * sine
      }

      return PointF(rotatedX + startPoint.x, rotatedY + startPoint.y)
    }
  }
}
