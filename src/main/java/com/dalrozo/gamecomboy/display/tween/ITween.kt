package com.dalrozo.gamecomboy.display.tween

import com.dalrozo.gamecomboy.display.DisplayData

/**
 * Tween
 */
interface ITween {
    /**
     * 更新コールバック
     */
    var callbackUpdate: ((DisplayData?) -> Unit)?

    /**
     * 完了コールバック
     */
    var callbackDone: (() -> Unit)?

    /**
     * 　移動到着DisplayData
     */
    val arrivalData: DisplayData?

    /**
     * 　現在DisplayData
     */
    val currentData: DisplayData?

    /**
     * 更新可能判定
     *  @return true:　更新可能
     */
    fun canUpdate(): Boolean

    /**
     * 更新
     *  @param delta:経過時間
     */
    fun update(delta: Int)
}
