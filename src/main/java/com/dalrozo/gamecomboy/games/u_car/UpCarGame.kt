/*
 * Runs a lane-dodging car game on the shared GameScene stage, with a scrolling background, a road
 * of obstacles, the player car, score counters and restart and menu buttons. initDisplayObject
 * lays the views out once. onUpdate then scrolls the background and obstacles from the player's
 * distance, refreshes both counters and, while playing, ends the game on any collision. Touches
 * start play from READY, steer by which half of the view the finger is lifted on, and handle the
 * restart and menu buttons. gameReady and gameOver reset or stop the views before delegating to
 * GameScene, and gameOver stores a new high score.
 */
package com.dalrozo.gamecomboy.games.u_car

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import com.dalrozo.gamecomboy.display.ImageClip
import com.dalrozo.gamecomboy.display.NumberView
import com.dalrozo.gamecomboy.display.VerticalRepeatClip
import com.dalrozo.gamecomboy.games.GameScene
import com.dalrozo.gamecomboy.sheet_datas.GameSheetData

class UpCarGame(context: Context, gameSheetData: GameSheetData? = null) :
    GameScene(context, gameSheetData) {

    /**
     * Holds the point of the latest ACTION_DOWN until the next ACTION_UP sets it back to null.
     */
    var touchDown: PointF? = null

    var stadiumView: VerticalRepeatClip? = null
    var mobView: VerticalRepeatClip? = null
    var playerView: UCarViewPlayerView? = null
    var scoreView: NumberView? = null
    var highScoreView: NumberView? = null
    var restartClip: ImageClip? = null
    var menuClip: ImageClip? = null

    override fun initDisplayObject() {
        super.initDisplayObject()

        // Clearing the stage first means a repeated call does not leave a second set of views
        // behind.
        stage.removeAllView()

        //road margin inside the background
        val roadMargin = pixelToGamePixel(7)

        //background
        val rectBackground = RectF(
            pixelToGamePixel(10.5f),
            pixelToGamePixel(22),
            pixelToGamePixel(89),
            pixelToGamePixel(136)
        )
        // The road is the background inset by roadMargin on the left and right. Its top and bottom
        // are the same as the background's.
        val rectRoad = RectF(
            rectBackground.left + roadMargin,
            rectBackground.top,
            rectBackground.right - roadMargin,
            rectBackground.bottom
        )

        val stadiumView =
            VerticalRepeatClip(createGameFrameDrawable(KEY_JSON_BG))
        stadiumView.pivotX = 0f
        stadiumView.pivotY = 0f
        stadiumView.displayArea(rectBackground)
        stage.addView(stadiumView)
        this.stadiumView = stadiumView

        // The field is typed VerticalRepeatClip, so UCarMobView must be a subtype of it; its area
        // is rectRoad, so obstacles stay inside the road margins.
        val mobView = UCarMobView(createGameFrameDrawable(KEY_JSON_MOB))
        mobView.pivotX = 0f
        mobView.pivotY = 0f
        mobView.displayArea(rectRoad)
        stage.addView(mobView)
        this.mobView = mobView

        val playerView = UCarViewPlayerView(
            createGameFrameDrawable(KEY_JSON_PLAYER),
            KEY_JSON_PLAYER,
            KEY_JSON_EXPLOSION
        )
        playerView.pivotX = 0f
        // Unlike the other clips, the car's pivot y is 1, and its y sits 2 game pixels above the
        // background's bottom edge.
        playerView.pivotY = 1f
        playerView.roadArea = rectRoad
        playerView.y = rectBackground.bottom - pixelToGamePixel(2)
        // The car starts at the x that position returns for index 1.
        playerView.x = playerView.position(1)
        stage.addView(playerView)
        this.playerView = playerView

        val front = ImageClip(createGameFrameDrawable(KEY_JSON_FRONT))
        front.pivotX = 0f
        front.pivotY = 0f
        stage.addView(front)

        val highScoreView = NumberView(createGameFrameDrawable(KEY_JSON_NUMBERS))
        highScoreView.pivotX = 0f
        highScoreView.pivotY = 0f
        highScoreView.x = pixelToGamePixel(68)
        highScoreView.y = pixelToGamePixel(6)
        // Both counters show zeros until updateScoreView overwrites them on the next update.
        highScoreView.display("000000")
        this.highScoreView = highScoreView
        stage.addView(highScoreView)

        val scoreView = NumberView(createGameFrameDrawable(KEY_JSON_NUMBERS))
        scoreView.pivotX = 0f
        scoreView.pivotY = 0f
        scoreView.x = pixelToGamePixel(68)
        scoreView.y = pixelToGamePixel(12)
        scoreView.display("000000")
        this.scoreView = scoreView
        stage.addView(scoreView)

        val highLabel = ImageClip(createGameFrameDrawable(KEY_JSON_HIGH))
        highLabel.pivotX = 0f
        highLabel.pivotY = 0f
        highLabel.x = pixelToGamePixel(62)
        highLabel.y = pixelToGamePixel(6)
        stage.addView(highLabel)

        val restartClip = ImageClip(createGameFrameDrawable(KEY_JSON_RESTART))
        restartClip.pivotX = 0f
        restartClip.pivotY = 0f
        restartClip.x = pixelToGamePixel(10)
        restartClip.y = pixelToGamePixel(6)
        this.restartClip = restartClip
        stage.addView(restartClip)

        val menuClip = ImageClip(createGameFrameDrawable(KEY_JSON_MENU))
        menuClip.pivotX = 0f
        menuClip.pivotY = 0f
        menuClip.x = pixelToGamePixel(24)
        menuClip.y = pixelToGamePixel(6)
        this.menuClip = menuClip
        stage.addView(menuClip)
    }

    /**
     * The base update runs only in PLAY or GAME_OVER, but the scrolling and counters below still
     * refresh in every state.
     */
    override fun onUpdate(delta: Int) {
        when (gameStatus) {
            GameStatus.PLAY, GameStatus.GAME_OVER -> super.onUpdate(delta)
            else -> {}
        }
        playerView?.also { playerView ->
            stadiumView?.contentView?.y = playerView.distance * 2.0f
            mobView?.contentView?.y = playerView.distance
            playerView.gameLevelController?.also { gameLevelController ->
                val score = gameLevelController.score()
                scoreView?.also { scoreView ->
                    scoreView.display(getScoreStr(score))
                }
            }

            if (gameStatus == GameStatus.PLAY) {
                mobView?.also { mobView ->
                    val objects = playerView.hitTest(mobView)
                    if (objects.isNotEmpty()) {
                        for (obj in objects) {
                            mobView.removeView(obj)
                        }
                        gameOver()
                    }
                }
            }

        }
        updateScoreView()
    }

    /**
     * The car, background and obstacles are reset before the base class switches to READY.
     */
    override fun gameReady() {
        playerView?.also {
            it.ready()
        }

        stadiumView?.also {
            it.reset()
        }

        mobView?.also {
            it.reset()
        }

        super.gameReady()
    }

    override fun gameOver() {
        playerView?.also {
            // Without a level controller the score counts as 0. The stored high score is replaced
            // only when this score is strictly greater.
            val score = if (it.gameLevelController != null) {
                it.gameLevelController?.score() ?: 0
            } else {
                0
            }

            if (getHighScore() < score) {
                saveHighScore(score)
            }

            it.gameOver()
        }

        super.gameOver()
    }

    fun updateScoreView() {
        // The high counter shows the larger of the stored record and the running score, so a
        // record being beaten shows up there before gameOver saves it.
        val score = if ((playerView != null) && playerView?.gameLevelController != null) {
            playerView?.gameLevelController?.score() ?: 0
        } else {
            0
        }
        scoreView?.display(getScoreStr(score))

        highScoreView?.also { highScoreView ->
            highScoreView.display(getScoreStr(Math.max(getHighScore(), score)))
        }
    }

    /**
     * Only the first color tints the sheet, so colors needs at least one entry or indexing it
     * throws.
     */
    override fun changeColorInSheetData(key: String, colors: ArrayList<Int>) {
        super.changeColorInSheetData(key, colors)
        sheetData?.also { sheet ->
            tintGameSheetData(sheet, colors[0])
        }
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {

        event?.also { evt ->
            val sPoint = PointF(evt.x, evt.y)
            // A null view gives a width of 0 and a mark of 0, so any release with x above 0 steers
            // right. With a width of 400, a release at x 250 goes right and one at x 150 goes
            // left.
            val sWidth = (view?.width ?: 0).toFloat()
            val sMark = sWidth / 2.0f

            if (evt.action == MotionEvent.ACTION_DOWN) {
                touchDown = sPoint
            }

            when (gameStatus) {
                GameStatus.READY -> {
                    if (evt.action == MotionEvent.ACTION_UP) {
                        gamePlay()
                    }
                }
                GameStatus.PLAY -> {
                    if (evt.action == MotionEvent.ACTION_UP) {
                        if (sPoint.x > sMark) {
                            playerView?.animateRight()
                        } else {
                            playerView?.animateLeft()
                        }
                    }
                }
                else -> {

                }
            }

            // The button check runs after the status branch in every state. A release on a button
            // during PLAY therefore steers the car first, and in READY it calls gamePlay before
            // gameReady.
            if (evt.action == MotionEvent.ACTION_UP) {
                if (this.restartClip?.contain(sPoint) == true) {
                    gameReady()
                } else if (this.menuClip?.contain(sPoint) == true) {
                    callbackGotoMenu?.invoke()
                }
                touchDown = null
            }

        }

        super.onTouch(view, event)
        // Returning true keeps the touch stream coming even when no branch above acted.
        return true
    }

    override fun getGameKey(): String {
        return GAME_KEY
    }

    companion object {
        /**
         * getGameKey returns this key. The other constants name frames in the game's sheet data.
         */
        const val GAME_KEY = "u_car"
        const val KEY_JSON_PLAYER = "player"
        const val KEY_JSON_BG = "bg"
        const val KEY_JSON_MOB = "mob"
        const val KEY_JSON_EXPLOSION = "explosion"
        const val KEY_JSON_FRONT = "front"
        const val KEY_JSON_NUMBERS = "numbers"
        const val KEY_JSON_HIGH = "high"
        const val KEY_JSON_MENU = "menu"
        const val KEY_JSON_RESTART = "restart"
        const val KEY_JSON_COLORS = "colors"
    }
}
