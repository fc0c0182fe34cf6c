/*
 * Waits a set number of seconds without moving anything: update adds the elapsed milliseconds,
 * fires the update callback with null data, and fires the done callback once the wait has run out.
 */
package com.dalrozo.gamecomboy.display.tween

import com.dalrozo.gamecomboy.display.DisplayData

/**
 * 遅延　Tween
 */
class DelayTween(var time: Float) : ITween {
    private var currentTime: Float = 0f

    /**
     * 更新コールバック
     */
    override var callbackUpdate: ((DisplayData?) -> Unit)? = null

    /**
     * 完了コールバック
     */
    override var callbackDone: (() -> Unit)? = null

    /**
     * 　移動到着DisplayData
     */
    override val arrivalData: DisplayData? = null

    /**
     * 　現在DisplayData
     */
    override val currentData: DisplayData? = null

    /**
     * 更新可能判定
     *  @return true:　更新可能
     */
    override fun canUpdate(): Boolean {
        return currentTime < time
    }

    /**
     * 更新
     *  @param delta:経過時間
     */
    override fun update(delta: Int) {
        // Delta is in milliseconds and time in seconds, so a delta of 500 adds 0.5.
        currentTime += delta.toFloat() / 1000f
        callbackUpdate?.invoke(currentData)

        if (!canUpdate()) {
            callbackDone?.invoke()
        }
    }
}
