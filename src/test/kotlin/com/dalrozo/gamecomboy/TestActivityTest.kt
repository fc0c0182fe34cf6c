/*
 * Starts TestActivity under Robolectric and checks that both of its views draw the dino scene's
 * sheet bitmaps. testA draws through a GLRenderer whose surface and frames the test drives itself.
 * testB draws through onGLDraw, with a canvas that records each call. A touch on testB then starts
 * the game, which only the activity's own thread can advance. After the activity is destroyed,
 * activity.x must stop changing.
 */
package com.dalrozo.gamecomboy

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import com.chillingvan.canvasgl.ICanvasGL
import com.chillingvan.canvasgl.glcanvas.GLPaint
import com.dalrozo.gamecomboy.components.GLFrameTextureView
import com.dalrozo.gamecomboy.components.GPFrameView
import com.dalrozo.gamecomboy.display.draw.GPCanvasDrawer
import com.dalrozo.gamecomboy.games.GameScene
import com.dalrozo.gamecomboy.games.t_dino.DinoGame
import com.dalrozo.libgp.opengl.GLRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TestActivityTest {
    @Test
    fun bothViewsDrawTheDinoSceneAndItsThreadAdvancesItUntilDestroyed() {
        val controller = start(TestActivity::class.java)
        val activity = controller.get()
        val scene = activity.gameScene as DinoGame
        val sceneBitmaps = scene.getGameSheetData().getBitmapList()

        // testA: its renderer's surface is created, then a frame is drawn, as the GL thread would.
        val gpView = activity.findViewById<GPFrameView>(R.id.testA)
        val renderer = gpView.drawer!!.getTarget() as GLRenderer
        // Creating the surface leaves a texture allocated for every bitmap in the scene's sheet.
        renderer.onSurfaceCreated(null, null)
        sceneBitmaps.forEach { assertNotNull(renderer.getTexture(it)) }
        val textures = ArrayList<Int>()
        // Records the texture id of every draw call and skips id 0.
        val recorder = object : GLRenderer(activity) {
            override fun draw(x: Int, y: Int, width: Int, height: Int, degree: Float, textureId: Int, color: Int) {
                if (textureId != 0) textures.add(textureId)
            }
        }
        // allocateTexture numbers new bitmaps 1, 2, 3 in list order, so the recorder's ids match
        // the sheet's bitmaps. Each drawn id must be one of them.
        val ids = recorder.allocateTexture(sceneBitmaps).toSet()
        gpView.callbackDraw!!(GPCanvasDrawer(recorder))
        assertTrue(textures.isNotEmpty() && ids.containsAll(textures))

        // testB: the GL canvas library hands its canvas over on a frame.
        val canvas = RecordingCanvas()
        activity.findViewById<GLFrameTextureView>(R.id.testB).onGLDraw(canvas)
        // One rect fills the 200 by 100 canvas. Every drawn bitmap is one of the scene's sheet
        // bitmaps, compared by identity.
        assertEquals(listOf(Rect(0, 0, 200, 100)), canvas.rects)
        assertTrue(canvas.bitmaps.isNotEmpty() && canvas.bitmaps.all { drawn -> sceneBitmaps.any { it === drawn } })

        activity.findViewById<GLFrameTextureView>(R.id.testB).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        assertEquals(GameScene.GameStatus.PLAY, scene.gameStatus)
        var tries = 0
        // The test ticks nothing itself. It waits up to 500 times 5 ms for the activity's thread
        // to move the dino.
        while (scene.dino!!.distance == 0f && tries++ < 500) Thread.sleep(5)
        assertTrue(scene.dino!!.distance > 0f)

        controller.pause().stop().destroy()
        // Gives the thread time to stop after destroy, then checks that x holds still over another
        // 50 ms.
        Thread.sleep(50)
        val x = activity.x
        Thread.sleep(50)
        assertEquals(x, activity.x, 0f)
    }

    /**
     * Keeps the bitmaps from both drawBitmap overloads and the Rect rects. RectF rects are not
     * recorded.
     */
    private class RecordingCanvas : ICanvasGL {
        val bitmaps = ArrayList<Bitmap>()
        val rects = ArrayList<Rect>()
        override val width = 200
        override val height = 100
        override fun drawBitmap(bitmap: Bitmap, left: Int, top: Int) {
            bitmaps.add(bitmap)
        }
        override fun drawBitmap(bitmap: Bitmap, matrix: ICanvasGL.BitmapMatrix) {
            bitmaps.add(bitmap)
        }
        override fun drawRect(rect: Rect, paint: GLPaint) {
            rects.add(rect)
        }
        override fun drawRect(rect: RectF, paint: GLPaint) {}
    }
}
