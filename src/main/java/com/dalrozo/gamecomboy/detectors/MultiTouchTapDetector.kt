/*
 * Turns a stream of motion events into tap callbacks that report how many fingers took part. Each
 * event's pointer positions are compared with the previous event's to add up movement. When the
 * finger lifts, a short and nearly still gesture calls callbackTap with the highest pointer count
 * seen since ACTION_DOWN.
 */
package com.dalrozo.gamecomboy.detectors

import android.graphics.PointF
import android.view.MotionEvent

import java.util.HashMap

class MultiTouchTapDetector {
    var callbackTap:(Int)->Unit = {}

    private var pointerCount = 0
    var prevTouchPointMap:HashMap<Int, PointF>? = null
    var touchMoveNum = 0F

    fun onTouchEvent(event: MotionEvent?):Boolean {
        if(event!=null) {
            // Keeps the largest pointer count of the gesture, so a two-finger tap reports 2 even
            // though the final ACTION_UP event carries only one pointer.
            if (pointerCount < event.pointerCount) {
                pointerCount = event.pointerCount
            }

            val touchPointMap = HashMap<Int, PointF>()
            for (i in 0 until event.pointerCount) {
                touchPointMap[event.getPointerId(i)] = PointF(event.getX(i), event.getY(i))
            }


            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchMoveNum = 0F
                    pointerCount = 1
                }
                MotionEvent.ACTION_UP -> {
                    // a tap is a short press with little movement
                    if (touchMoveNum < 50 && event.eventTime - event.downTime < 100) {
                        touchTap(pointerCount)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    for (key in touchPointMap.keys) {
                        if (prevTouchPointMap?.containsKey(key)==true) {
                            val nowPoint: PointF = touchPointMap[key] ?: continue
                            val prevPoint: PointF = prevTouchPointMap?.get(key) ?: continue
                            // Only pointer ids present in both this event and the previous one
                            // count; each adds its x and y distances, e.g. moving from (10,10) to
                            // (13,14) adds 3 + 4 = 7.
                            touchMoveNum += (Math.abs(Math.abs(nowPoint.x) - Math.abs(prevPoint.x)))
                            touchMoveNum += (Math.abs(Math.abs(nowPoint.y) - Math.abs(prevPoint.y)))
                        }
                    }
                }
            }
            prevTouchPointMap = touchPointMap
            if (event.action == MotionEvent.ACTION_UP) {
                // Cleared on lift so points from a finished gesture are not kept; the next
                // ACTION_DOWN stores fresh ones.
                prevTouchPointMap = null
            }
        }

        // Returns true for every event, including null, so the caller treats each one as consumed.
        return true
    }

    fun touchTap(pointerCount:Int) {
        callbackTap(pointerCount)
    }
}
