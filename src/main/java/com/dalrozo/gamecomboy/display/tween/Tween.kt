package com.dalrozo.gamecomboy.display.tween

import com.dalrozo.gamecomboy.display.DisplayData

/**
 * Tween
 *  @param start:　移動開始DisplayData
 *  @param end:　移動到着DisplayData
 *  @param time:　移動時間(second単位)
 */
class Tween(var start: DisplayData,
            var end: DisplayData,
            private val time: Float) : ITween{
    private var currentTime: Float = 0f

    /**
     * 　現在DisplayData
     */
    var current: DisplayData = DisplayData().apply { setDisplayData(start) }

    /**
     * 更新コールバック
     */
    override var callbackUpdate: ((DisplayData?) -> Unit)? = null

    /**
     * 完了コールバック
     */
    override var callbackDone: (() -> Unit)? = null

    /**
     * 　イージング用クロージャ
     */
    var easing : (Float) -> Float = { value ->
        (1.0 - Math.cos(value * Math.PI / 2.0)).toFloat()
    }

    /**
     * Tween Constructor
     *  @param start:　移動開始DisplayData
     *  @param end:　移動到着DisplayData
     *  @param time:　移動時間(second単位)
     *  @param callbackUpdate:　更新コールバック
     *  @param callbackDone:　完了コールバック
     */
    constructor(start: DisplayData,
                end: DisplayData,
                time: Float,
                callbackUpdate: ((DisplayData?) -> Unit)?,
                callbackDone: (() -> Unit)?) : this(start, end, time) {
        this.callbackUpdate = callbackUpdate
        this.callbackDone = callbackDone
    }

    /**
     * 　現在DisplayData
     *  @return current
     */
    override val currentData: DisplayData
        get() = current

    /**
     * 　移動到着DisplayData
     *  @return end
     */
    override val arrivalData: DisplayData
        get() = end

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
        currentTime += delta.toFloat() / 1000f
        // The ratio is clamped to 1 so a frame past the end cannot overshoot; with time 0.5 and
        // currentTime 0.6, r is 1.
        val r = Math.min(currentTime / time, 1f)
        // The default easing eases in: 0 maps to 0, 1 maps to 1, and 0.5 maps to about 0.293.
        val ease = easing(r)
        current.x = valueRate(start.x, end.x, ease)
        current.y = valueRate(start.y, end.y, ease)
        current.scale = valueRate(start.scale, end.scale, ease)
        callbackUpdate?.invoke(current)

        if (!canUpdate()) {
            done()
        }
    }

    /**
     * 　Tween完了
     */
    private fun done() {
        // current becomes the end object itself rather than the last interpolated values.
        current = end
        callbackDone?.invoke()
        // currentTime is pinned to time so canUpdate stays false after completion.
        currentTime = time
    }

    /**
     * 　Tween値取得
     *  @param start
     *  @param end
     *  @param changeRate
     *  @return Float
     */
    private fun valueRate(start: Float, end: Float, changeRate: Float) : Float {
        // This is linear interpolation; start 10, end 30 and rate 0.25 give 15.
        return start + (end - start) * changeRate
    }
}
