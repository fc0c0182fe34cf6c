/*
 * Plays added tweens in sequence as a queue: only the head tween is updated, its current data is
 * forwarded to the group's own update callback, and the group's done callback fires once the queue
 * is empty.
 */
package com.dalrozo.gamecomboy.display.tween

import com.dalrozo.gamecomboy.display.DisplayData

/**
 * Tween Group
 */
class TweenGroup : ITween {
    /**
     * Tween Array
     */
    private val tweenList = ArrayList<ITween>()

    /**
     * 更新コールバック
     */
    override var callbackUpdate: ((DisplayData?) -> Unit)? = null

    /**
     * 完了コールバック
     */
    override var callbackDone: (() -> Unit)? = null

    /**
     * Tween追加
     * @param tween: ITween
     */
    fun addTween(tween: ITween) {
        tweenList.add(tween)
    }

    /**
     * 到着DisplayData
     * @return ITween.arrivalData
     */
    override val arrivalData: DisplayData?
        get() = tweenList.lastOrNull()?.arrivalData

    /**
     * 現在Tween
     * @return ITween
     */
    private fun currentTween() : ITween? {
        return tweenList.firstOrNull()
    }

    /**
     * 更新可能判定
     *  @return true:　更新可能
     */
    override fun canUpdate(): Boolean {
        return tweenList.isNotEmpty()
    }

    /**
     * 　現在DisplayData
     * 　@return ITween.currentData
     */
    override val currentData: DisplayData?
        get() = currentTween()?.currentData

    /**
     * 更新
     *  @param delta:経過時間
     */
    override fun update(delta: Int) {
        // Inside run, canUpdate, update and currentData refer to the head tween, not the group.
        currentTween()?.run {
            if (canUpdate()) {
                update(delta)
                this@TweenGroup.callbackUpdate?.invoke(currentData)
            }else{
                // A finished head is removed only on the next call, which spends that delta
                // without advancing the following tween.
                tweenList.removeAt(0)
            }
        }

        if (tweenList.isEmpty()) {
            callbackDone?.invoke()
        }
    }
}
