package com.dalrozo.gamecomboy

import android.view.MotionEvent
import com.dalrozo.gamecomboy.components.GPFrameView
import com.dalrozo.gamecomboy.games.GameScene
import com.dalrozo.libgp.opengl.GLRenderer

/**
 * The play screen of one game, started as the main screen's Play button starts it. Robolectric
 * runs no GL thread, so frames are handed to the view's renderer the way that thread would.
 */
class PlayScreen(game: String) {
    val activity = start(DinoActivity::class.java, BaseGamePlayActivity.KEY_GAME to game).get()
    val view = activity.drawView as GPFrameView
    val scene: GameScene = activity.gameScene!!
    private val renderer = view.drawer!!.getTarget() as GLRenderer

    init {
        // The test ticks the scene itself; the activity's ticker thread would race it.
        val ticker = activity.timeTicker.thread
        activity.timeTicker.stop()
        ticker?.join()
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, view.width, view.height)
        renderer.onDrawFrame(null)
    }

    fun frames(count: Int, delta: Int = 16) = repeat(count) {
        scene.onUpdate(delta)
        renderer.onDrawFrame(null)
    }

    /** Ticks until the game leaves PLAY, at most a minute of game time. */
    fun playUntilOver() {
        var count = 0
        while (scene.gameStatus == GameScene.GameStatus.PLAY && count++ < 4000) frames(1)
    }

    fun touch(action: Int, x: Float, y: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    fun tap(x: Float, y: Float) {
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
    }
}
