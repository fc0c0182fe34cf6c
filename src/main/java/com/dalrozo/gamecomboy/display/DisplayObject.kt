/*
 * A base for drawable nodes that adds elapsed-time tracking and a tween queue to DisplayData. Only
 * one tween runs at a time. update advances it, and each step writes the tween's values into this
 * object. When the tween finishes, the next queued tween starts. Subclasses supply the drawing
 * through updateView.
 */
package com.dalrozo.gamecomboy.display

import android.graphics.Rect

import com.dalrozo.gamecomboy.display.draw.IDrawer
import com.dalrozo.gamecomboy.display.tween.ITween
import com.dalrozo.gamecomboy.display.tween.Tween
import com.dalrozo.gamecomboy.utils.MatrixUtil

import java.util.LinkedList
import java.util.Queue

abstract class DisplayObject : DisplayData(){
    private var currentTweenData: ITween? = null
    var shownTime:Float = 0F
    var tweenQueue:Queue<ITween> = LinkedList()

    open fun update(delta:Int) {
        shownTime += delta
        currentTweenData?.apply {
            if(canUpdate()) {
                update(delta)
            }
        }
    }

    abstract fun updateView(drawer: IDrawer)

    fun createTween(displayData: DisplayData, time:Float):ITween {
        // Starts from a copy of the current values, so later changes to this object don't move the
        // tween's start point.
        return Tween(copyDisplayData(), displayData, time)
    }

    /**
     * Returns the last queued tween, not the running one, or null when the queue is empty.
     */
    fun cancelTween():ITween? {
        currentTweenData = null
        return tweenQueue.lastOrNull().also {
            tweenQueue.clear()
        }

    }

    fun addTween(tween: ITween) {
        val callbackUpdate = tween.callbackUpdate
        val callbackDone = tween.callbackDone

        // Wraps any existing callbacks, so the caller's callback runs first and then this object
        // takes on the new values.
        tween.callbackUpdate = {
            callbackUpdate?.invoke(it)
            setDisplayData(it)
        }
        tween.callbackDone = {
            callbackDone?.invoke()
            currentTweenData = tweenQueue.poll()
        }

        currentTweenData.let { currentTween ->
            if(currentTween==null) {
                currentTweenData = tween
            } else {
                tweenQueue.add(tween)
            }
        }
    }

    open fun getDrawRect(): Rect {
        return toGlobalMatrix().let {
            MatrixUtil.matrixToRectangle(it, width, height)
        }
    }
}
