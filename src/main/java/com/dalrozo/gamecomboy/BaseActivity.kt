/*
 * Base of the app's screens, giving each one way to paint a game scene into a painter view as a
 * still picture.
 */
package com.dalrozo.gamecomboy

import androidx.appcompat.app.AppCompatActivity
import com.dalrozo.gamecomboy.components.PainterView
import com.dalrozo.gamecomboy.games.GameScene
import com.dalrozo.gamecomboy.games.IThumbnail

open class BaseActivity : AppCompatActivity() {

    /**
     * Draws the scene as a still thumbnail, staged for the painter view's size on every draw.
     */
    fun loadThumb(gameScene: GameScene?, painterView: PainterView) {
        // Staging happens inside the callback, so each redraw uses the view's current width and
        // height.
        painterView.callbackDraw = { drawer ->
            gameScene?.also {
                // A scene with its own thumbnail staging sizes itself, and any other scene starts
                // its stage and is fitted to the view.
                if (it is IThumbnail) {
                    it.initThumbnailStage(painterView.width, painterView.height)
                } else {
                    it.initStage()
                    it.insideScreen(painterView.width, painterView.height)
                }
                it.onUpdate(0)
                it.onDraw(drawer)
            }
        }
        // Requests the first draw; the callback above does the work.
        painterView.updateView()
    }
}
