/*
 * Streams oncoming cars down a vertically scrolling clip and recycles car views through a pool.
 * The constructor fills the pool with three clips per frame. Rolling takes a pooled car and places
 * it in one of three lanes whenever contentView.y plus rollingY turns positive. onContentGoOut
 * hands cars that leave the view back to the pool.
 */
package com.dalrozo.gamecomboy.games.u_car

import android.graphics.RectF

import com.dalrozo.gamecomboy.display.DisplayObject
import com.dalrozo.gamecomboy.display.FrameClip
import com.dalrozo.gamecomboy.display.VerticalRepeatClip
import com.dalrozo.gamecomboy.display.drawable.FrameDrawable
import com.dalrozo.gamecomboy.games.GameFrameDrawable

class UCarMobView(gameFrameDrawable: GameFrameDrawable) :
    VerticalRepeatClip(
        gameFrameDrawable
    ) {

    var imagePool = ArrayList<DisplayObject>()

    init {
        // Frames cycle through the pool, so with 2 frames the six clips get frames 0,1,0,1,0,1.
        for (i in 0 until gameFrameDrawable.size() * 3) {
            imagePool.add(createFrameClip(gameFrameDrawable).apply {
                frame = i % gameFrameDrawable.size()
            })
        }
    }

    override fun initContentView(rect: RectF) {

    }

    override fun onContentGoOut(view: DisplayObject) {
        this.contentView.removeView(view)
        imagePool.add(view)
    }

    override fun rolling() {
        if (this.contentView.y + rollingY > 0) {
            val view = obtainCarView()
            view.roadArea = rect
            view.x = view.position(Math.random().times(3).toInt())
            // Moves the next spawn point up by 1.5 to almost 3 car heights. A car 40 high adds a
            // gap of 60 to 119.
            rollingY -=
                view.height.times(1.5f) + Math.random().times(view.height.times(1.5f)).toInt()
            view.y = rollingY
            contentView.addView(view)
        }
        super.rolling()
    }


    override fun createFrameClip(drawable: FrameDrawable): FrameClip {
        val view = UCarView(drawable)
        view.pivotX = 0f
        view.pivotY = 0f

        return view
    }

    // Takes a random car from the pool, or builds a new one when the pool is empty.
    private fun obtainCarView(): UCarView {
        val view: UCarView
        if (imagePool.isNotEmpty()) {
            val index = Math.random().times(imagePool.size).toInt()
            view = imagePool.removeAt(index) as UCarView
        } else {
            view = createFrameClip(
                this.frameDrawable.duplicateFrames()
            ) as UCarView
            view.frame =
                Math.random().times(this.frameDrawable.size()).toInt()
        }
        return view
    }

}
