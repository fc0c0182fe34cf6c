/*
 * Builds the "dino" game scene, starts a background loop that advances it, and connects two
 * rendering views that draw it and send touches to it. A thread spawned in onCreate moves the test
 * bitmap's x position and calls the scene's update until the activity is destroyed. Meanwhile each
 * view's draw callback goes through onDraw, which paints the bitmap at the current x and then the
 * scene. The field x and the scene are shared between that thread and the draw callbacks, with no
 * locking.
 */
package com.dalrozo.gamecomboy

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dalrozo.gamecomboy.components.FrameTextureView
import com.dalrozo.gamecomboy.components.GLFrameTextureView
import com.dalrozo.gamecomboy.components.GPFrameView
import com.dalrozo.gamecomboy.display.DisplayGroup
import com.dalrozo.gamecomboy.display.ImageClip
import com.dalrozo.gamecomboy.display.draw.IDrawer
import com.dalrozo.gamecomboy.display.drawable.ImageDrawable
import com.dalrozo.gamecomboy.games.GameScene
import com.dalrozo.gamecomboy.games.GameSceneBuilder

class TestActivity : AppCompatActivity() {

    var gameScene: GameScene? = null

    var bitmap: Bitmap? = null

    var x = 0f

    var stage: DisplayGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        gameScene = GameSceneBuilder(this, "dino").build()
        // The scene's stage is given a 1080 by 500 size before any view callback is installed
        // below.
        gameScene?.initStage(1080, 500)

        setContentView(R.layout.activity_test)

        stage = DisplayGroup()

        val imageClip = ImageClip(ImageDrawable(bitmap))
        imageClip.pivotX = 0f
        imageClip.pivotY = 0f

        var lastTime = System.currentTimeMillis()
        // Update loop: moves the test bitmap and advances the scene with a fixed step until the
        // activity is destroyed
        Thread {
            // isDestroyed becomes true after the activity is destroyed, which ends this loop and
            // the thread with it.
            while (!isDestroyed) {

                x += 10
                // x climbs in steps of 10 and wraps: 990 becomes 1000 and stays, the next pass
                // gives 1010, which resets to 0.
                if (x > 1000) x = 0f
                val currTime = System.currentTimeMillis()

                // The scene is advanced by a constant 14 each pass, not by the measured time
                // between passes, while the thread sleeps 8 ms per pass.
                gameScene?.onUpdate(14)
                lastTime = currTime

                Thread.sleep(8)
            }
        }.start()


        val group = DisplayGroup()
        group.x = 100f
        group.scale = 2f
        group.addView(imageClip)

        stage?.addView(group)


        val gpFrameView = findViewById<GPFrameView>(R.id.testA)
        initGPView(gpFrameView)


        val glFrameTextureView = findViewById<GLFrameTextureView>(R.id.testB)
        initGLFrameTextureView(glFrameTextureView)

    }

    fun initGPView(gpFrameView: GPFrameView) {

        // Once the view is created, it allocates textures from the scene's sheet bitmaps; if the
        // scene, its sheet data or the list is null, nothing is allocated.
        gpFrameView.callbackCreate = {
            gameScene?.getGameSheetData()?.getBitmapList()?.let {
                gpFrameView.allocateTexture(it)
            }
        }

        gpFrameView.callbackDraw = {
            onDraw(it)
        }



        // The scene itself is the touch listener, so touches on this view go straight to the game.
        gpFrameView.setOnTouchListener(gameScene)
    }

    /**
     * Shared by every view's draw callback; the bitmap is drawn first so the scene paints over it.
     */
    private fun onDraw(drawer: IDrawer) {

        bitmap?.let {
            drawer.drawBitmap(it, x, 0f)
        }

        gameScene?.onDraw(drawer)
    }

    fun initGLFrameTextureView(view: GLFrameTextureView) {
        // Each frame first fills the whole surface with gray, so nothing from the previous frame
        // shows under the new one.
        view.callbackDraw = {

            val rect = Rect(0, 0, it.getWidth(), it.getHeight())
            val paint = Paint()
            paint.color = 0xFF888888.toInt()
            it.drawRect(rect, paint)

            onDraw(it)
        }

        view.setOnTouchListener(gameScene)
    }

    fun initFrameTextureView(view: FrameTextureView) {


        // Same as the GL view, but the background fill is blue.
        view.callbackDraw = {

            val rect = Rect(0, 0, it.getWidth(), it.getHeight())
            val paint = Paint()
            paint.color = 0xFF0000FF.toInt()
            it.drawRect(rect, paint)

            onDraw(it)
        }

        view.setOnTouchListener(gameScene)
    }

}
