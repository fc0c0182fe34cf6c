/*
 * Base activity that hosts a game. A subclass builds the GameScene for the chosen game key, and
 * this class builds a GPFrameView for it. The view's create callback allocates the scene's sheet
 * bitmaps, the draw callback passes to the scene, and the scene's menu callback goes back. The
 * stage is set up on global layout with the view's size. A TimeTicker started in onResume and
 * stopped in onPause drives updates. The game key comes from saved state, else the intent, else
 * "dino".
 */
package com.dalrozo.gamecomboy

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver

import com.dalrozo.gamecomboy.components.GPFrameView
import com.dalrozo.gamecomboy.components.IDrawView
import com.dalrozo.gamecomboy.games.GameScene
import com.dalrozo.gamecomboy.utils.TimeTicker

abstract class BaseGamePlayActivity : BaseActivity() {

    companion object {
        var KEY_GAME = "game"
    }

    var gameKey = "dino"
    var gameScene: GameScene? = null
    var thread: Thread? = null

    var drawView: IDrawView? = null

    /**
     * Each tick asks the view to redraw before advancing the scene with the tick's value.
     */
    var timeTicker: TimeTicker = TimeTicker(16, 0).also { ticker ->
        ticker.onTick = {
            drawView?.updateView()
            gameScene?.onUpdate(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        gameKey = savedInstanceState?.getString(KEY_GAME) ?: intent.getStringExtra(KEY_GAME)
                ?: "dino"
        // With a null scene no content view is set, and ticks only hit null-safe calls.
        val gameScene = createGameScene()
        if (gameScene != null) {
            this.gameScene = gameScene

            gameScene.callbackGotoMenu = {
                onBackPressed()
            }

            val view = createView()
            this.drawView = view

            view.callbackCreate = {
                if (view is GPFrameView) {
                    view.allocateTexture(gameScene.getGameSheetData().getBitmapList())
                }
            }
            view.callbackDraw = {
                gameScene.onDraw(it)
            }
            (view as View).viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    initStage(gameScene, view.width, view.height)
                }
            })

            setContentView(view)
            view.setOnTouchListener(gameScene)
        }
    }

    open fun initStage(gameScene: GameScene, width: Int, height: Int) {
        gameScene.initStage()
        gameScene.insideScreen(width, height)
    }

    private fun startThread() {
        var currentTime = System.currentTimeMillis()
        thread = Thread(Runnable {
            // The loop ends once the thread field no longer points at this thread, as after
            // onDestroy sets it to null. Each update gets the milliseconds elapsed since the
            // previous pass.
            while (thread == Thread.currentThread()) {
                val newTime = System.currentTimeMillis()
                gameScene?.onUpdate((newTime - currentTime).toInt())
                drawView?.updateView()
                currentTime = newTime
                Thread.sleep(16L)
            }
        })
        thread?.start()
    }

    override fun onResume() {
        super.onResume()
        timeTicker.start()
    }

    override fun onPause() {
        super.onPause()
        timeTicker.stop()
    }

    override fun onDestroy() {
        thread = null
        super.onDestroy()
    }

    private fun createView(): IDrawView {
        return GPFrameView(this)
    }

    abstract fun createGameScene(): GameScene?

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets onCreate pick the same game after the activity is recreated.
        outState.putString(KEY_GAME, gameKey)
    }

}
