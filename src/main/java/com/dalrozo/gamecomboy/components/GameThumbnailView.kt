/*
 * Shows a GameScene in a FrameTextureView and drives it with a TimeTicker. Every constructor
 * registers the same global-layout listener, which prepares the scene and fits it to the view's
 * width and height. Each constructor also routes callbackDraw to the scene's onDraw. startTick
 * then feeds tick times to onUpdate and asks for a redraw after each one, and stopTick ends that
 * loop. gameScene may be set after construction, because every use goes through a null-safe call.
 */
package com.dalrozo.gamecomboy.components

import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver
import com.dalrozo.gamecomboy.games.GameScene
import com.dalrozo.gamecomboy.utils.TimeTicker

class GameThumbnailView: FrameTextureView {
    var timer : TimeTicker? = null
    var gameScene : GameScene? = null

    constructor(context: Context) : super(context) {
        viewTreeObserver.addOnGlobalLayoutListener(object:
            ViewTreeObserver.OnGlobalLayoutListener {
            // Global layout can fire more than once, so initStage, insideScreen and animation run
            // again on each layout pass. Width and height are known by then.
            override fun onGlobalLayout() {
                gameScene?.initStage()
                gameScene?.insideScreen(width, height)
                gameScene?.animation()
            }
        })
        callbackDraw = { drawer ->
            gameScene?.onDraw(drawer)
        }
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                gameScene?.initStage()
                gameScene?.insideScreen(width, height)
                gameScene?.animation()
            }
        })
        callbackDraw = { drawer ->
            gameScene?.onDraw(drawer)
        }
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                gameScene?.initStage()
                gameScene?.insideScreen(width, height)
                gameScene?.animation()
            }
        })
        callbackDraw = { drawer ->
            gameScene?.onDraw(drawer)
        }
    }

    fun startTick() {
        // Stopping any earlier ticker first keeps at most one timer updating the scene.
        stopTick()
        timer = TimeTicker(16, 0)
        timer?.onTick = { time ->
            gameScene?.onUpdate(time)
            updateView()
        }
        timer?.start()
    }

    fun stopTick() {
        timer?.stop()
        timer = null
    }

}
