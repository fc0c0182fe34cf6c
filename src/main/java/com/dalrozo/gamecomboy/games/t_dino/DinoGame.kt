/*
 * Runs an endless-runner scene on top of GameScene, with scrolling land, cloud and obstacle
 * groups, a Dino, and score, replay, menu and game-over views on one stage. initStage positions
 * everything against a land line that sits landBottomPadding above the stage bottom. Each PLAY
 * update shifts the groups by the dino's negative distance, refreshes the score, and ends the game
 * when the dino overlaps the obstacle group. Touches start the game, make the dino jump, or, after
 * game over, pick replay or menu by hit-testing. gameOver adds the end-screen views and saves a
 * new high score, and gameReady removes those views again.
 */
package com.dalrozo.gamecomboy.games.t_dino

import android.content.Context
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View

import com.dalrozo.gamecomboy.display.ImageClip
import com.dalrozo.gamecomboy.display.NumberView
import com.dalrozo.gamecomboy.display.draw.IDrawer
import com.dalrozo.gamecomboy.games.GameFrameDrawable
import com.dalrozo.gamecomboy.games.GameScene
import com.dalrozo.gamecomboy.games.t_dino.display.ControlView
import com.dalrozo.gamecomboy.games.t_dino.display.Dino
import com.dalrozo.gamecomboy.sheet_datas.GameSheetData

open class DinoGame(
    context: Context,
    gameSheetData: GameSheetData? = null
) : GameScene(context, gameSheetData) {
    companion object {
        const val GAME_KEY = "dino"

        const val KEY_JSON_LAND = "land"
        const val KEY_JSON_DINO = "dino"
        const val KEY_JSON_CLOUD = "cloud"
        const val KEY_JSON_NUMBERS = "numbers"
        const val KEY_JSON_HIGH = "high"
        const val KEY_JSON_REPLAY = "replay"
        const val KEY_JSON_MENU = "menu"
        const val KEY_JSON_GAME_OVER = "game_over"
        const val KEY_JSON_OBSTACLE = "obstacle"
        const val KEY_JSON_COLORS = "colors"
    }

    var dino: Dino? = null
    var landDisplayGroup: ControlView? = null
    var cloudDisplayGroup: ControlView? = null
    private var replayView: ImageClip? = null
    private var menuView: ImageClip? = null
    private var gameOverView: ImageClip? = null
    var obstacleDisplayGroup: ControlView? = null
    private var numberView: NumberView? = null
    private var hiNumberView: NumberView? = null
    private var highView: ImageClip? = null

    /**
     * Invoked from gameOver only when the status was not already GAME_OVER, so it fires once per
     * game.
     */
    var callbackGameOver: (() -> Unit)? = null

    private var gameBackgroundPaint = Paint()
    /**
     * Reuses one Paint but reloads colour index 0 from the sheet on every call, so a recoloured
     * sheet shows on the next frame.
     */
    private fun getGameBackgroundPaint(): Paint {
        gameBackgroundPaint.color = getColor(0)
        return gameBackgroundPaint
    }

    /**
     * Game pixels between the stage bottom and the land line; with stageHeight 300, getLandY gives
     * 275.
     */
    private var landBottomPadding = 25

    /**
     * Land strip in global coordinates; centerGameScreen sets it and onDrawBackground fills it
     * with colour index 1.
     */
    var landRect: RectF = RectF()

    /**
     * Clears the stage first so that a repeated init does not stack duplicate views; the replay,
     * menu and game-over views are created but not added here.
     */
    override fun initDisplayObject() {
        stage.removeAllView()
        initLand()
        initCloud()
        initDino()
        initGameUI()
        initObstacle()
    }

    fun initGameUI() {
        // Pivot (1, 0) anchors the view at its top-right corner, so initStage can right-align it
        // by setting x to the right margin.
        val scoreView = NumberView(createGameFrameDrawable(KEY_JSON_NUMBERS))
        scoreView.pivotX = 1f
        scoreView.pivotY = 0f
        numberView = scoreView
        stage.addView(scoreView)
        val highScoreView = NumberView(createGameFrameDrawable(KEY_JSON_NUMBERS))
        highScoreView.pivotX = 1f
        highScoreView.pivotY = 0f
        hiNumberView = highScoreView
        stage.addView(highScoreView)
        val highLabel = ImageClip(createGameFrameDrawable(KEY_JSON_HIGH))
        highView = highLabel
        highLabel.pivotX = 1f
        highLabel.pivotY = 0f
        stage.addView(highLabel)
        // Replay and menu stay off the stage until gameOver adds them, and gameReady removes them
        // again.
        replayView = ImageClip(createGameFrameDrawable(KEY_JSON_REPLAY))
        replayView?.rateHit = 1.3f
        replayView?.scale = 1.2f
        menuView = ImageClip(createGameFrameDrawable(KEY_JSON_MENU))
        menuView?.rateHit = 1.3f
        menuView?.scale = 1.2f
        gameOverView = ImageClip(createGameFrameDrawable(KEY_JSON_GAME_OVER))
    }

    fun initDino() {
        dino = Dino(
            GameFrameDrawable(
                KEY_JSON_DINO, getGameSheetData()
            )
        )
        dino?.let { stage.addView(it) }
    }

    /**
     * The control views were built from the sheet data given at init, so a new sheet is pushed to
     * them here; a null sheet leaves them as they were.
     */
    override fun applyGameSheetData(sheetData: GameSheetData?) {
        super.applyGameSheetData(sheetData)
        if (sheetData != null) {
            landDisplayGroup?.applyGameSheetData(sheetData)
            cloudDisplayGroup?.applyGameSheetData(sheetData)
            obstacleDisplayGroup?.applyGameSheetData(sheetData)
        }
    }

    fun initLand() {
        landDisplayGroup = createControlView(KEY_JSON_LAND)
        // Puts the land a little below the land line: with stageHeight 300, landY is 275 and y is
        // 276.375.
        landDisplayGroup?.callbackInitPosition = { displayGroup, stageWidth, stageHeight ->
            displayGroup.x = 0f
            val landY = getLandY(stageHeight)
            displayGroup.y = (landY * 1.005f)
            displayGroup.parentSize = stageWidth * 2
            displayGroup.distance = -1
            displayGroup.firstNextObjectX = 0
            displayGroup.outsideUnDraw()
            displayGroup.insideDraw()
        }
    }

    override fun onDrawBackground(canvas: IDrawer) {
        super.onDrawBackground(canvas)
        val rect = gameRectInGlobal
        // The background is drawn only once gameRectInGlobal exists, which is after
        // centerGameScreen.
        if (rect != null) canvas.drawRect(rect, getGameBackgroundPaint())
        if (landRect != null) {
            // A new Paint is made each frame with colour index 1 to fill the land strip.
            val paint = Paint()
            paint.color = getColor(1)
            canvas.drawRect(landRect, paint)
        }
    }

    /**
     * Reads the entry at index from the "colors" frame data and returns 0 when the frame data, its
     * sheets or that entry is missing.
     */
    private fun getColor(index: Int): Int {
        val frameColorData = getGameSheetData().getFrameColorData(KEY_JSON_COLORS)
        frameColorData?.let {
            it.sheets?.get(index)?.let { color ->
                return color
            }
        }
        return 0
    }

    override fun centerGameScreen(canvasWidth: Int, canvasHeight: Int) {
        super.centerGameScreen(canvasWidth, canvasHeight)
        gameRectInGlobal?.let { rect ->
            landRect.left = rect.left
            landRect.right = rect.right
            // Land line scaled into global space: with rect.top 100, stageHeight 300 and scale 2,
            // the top is 100 + 275 × 2 = 650.
            landRect.top = rect.top + getLandY(stageHeight) * scale
            landRect.bottom = rect.bottom
        }
    }

    /**
     * Adds the view to the stage at once, so the order of the init calls decides the order in
     * which views are added.
     */
    private fun createControlView(
        frameImageKey: String
    ): ControlView {
        val controlView = ControlView(getGameSheetData(), frameImageKey)
        stage.addView(controlView)
        return controlView
    }

    private fun initObstacle() {
        obstacleDisplayGroup = createControlView(KEY_JSON_OBSTACLE)
        tag = "test"
        // With stageWidth 500, dis is 600 and r is 180, so min and max are ±180; the first
        // obstacle is at x = stageWidth, on the land line.
        obstacleDisplayGroup?.callbackInitPosition = { displayGroup, stageWidth, stageHeight ->
            val dis = (stageWidth * 1.2f).toInt()
            val r = (dis * 0.3).toInt()
            displayGroup.x = 0f
            displayGroup.distance = dis
            displayGroup.y = getLandY(stageHeight)
            displayGroup.firstNextObjectX = stageWidth
            displayGroup.min = -r
            displayGroup.max = r
            displayGroup.parentSize = stageWidth * 2
        }
    }

    fun initCloud() {
        cloudDisplayGroup = createControlView(KEY_JSON_CLOUD)
        // With stageWidth 500, dis is 300 and r is 150, and the first cloud is at 350, at 30% of
        // the stage height.
        cloudDisplayGroup?.callbackInitPosition = { displayGroup, stageWidth, stageHeight ->
            val dis = (stageWidth * 0.6f).toInt()
            val r = (dis * 0.5).toInt()
            displayGroup.x = 0f
            displayGroup.distance = dis
            displayGroup.firstNextObjectX = (stageWidth * 0.7f).toInt()
            displayGroup.y = stageHeight * 0.3f
            displayGroup.min = -r
            displayGroup.max = r
            displayGroup.parentSize = stageWidth * 2
        }
    }

    fun getLandY(stageHeight: Int): Float = stageHeight.toFloat() - landBottomPadding
    /**
     * For the colors key the sheet is tinted with the third colour, so colors needs at least three
     * entries or colors[2] throws.
     */
    override fun changeColorInSheetData(key: String, colors: ArrayList<Int>) {
        super.changeColorInSheetData(key, colors)
        if (key == KEY_JSON_COLORS) {
            sheetData?.let { data ->
                tintGameSheetData(data, colors[2])
            }
        }
    }

    /**
     * Places the dino, the groups, the end-screen buttons and the score row for the given stage
     * size.
     */
    override fun initStage(stageWidth: Int, stageHeight: Int) {
        super.initStage(stageWidth, stageHeight)
        dino?.let { dino ->
            val dinoY = getLandY(stageHeight).toInt()
            dino.x = getDinoX()
            dino.y = dinoY.toFloat()
            // Pivot (0, 1) is the bottom-left corner, so setting y to the land line stands the
            // dino on the land.
            dino.pivotX = 0f
            dino.pivotY = 1f
            dino.landY = dinoY
        }
        landDisplayGroup?.initPosition(stageWidth, stageHeight)
        obstacleDisplayGroup?.initPosition(stageWidth, stageHeight)
        cloudDisplayGroup?.initPosition(stageWidth, stageHeight)
        // Spreads replay to the right of centre and menu to the left: with stageWidth 500 and a
        // replay width of 40, offX is 32, replay x is 282 and menu x is 218.
        val offX = (replayView?.width ?: 0) * 0.8f
        replayView?.x = (stageWidth * 0.5f + offX)
        replayView?.y = (stageHeight * 0.6f)
        menuView?.x = (stageWidth * 0.5f - offX)
        menuView?.y = (stageHeight * 0.6f)
        gameOverView?.x = (stageWidth * 0.5f)
        gameOverView?.y = (stageHeight * 0.4f)
        // Margins are given in screen pixels and turned into game pixels so the layout keeps its
        // size on any scale.
        val topMargin = pixelToGamePixel(12).toInt()
        val rightMargin = pixelToGamePixel(16).toInt()
        val rowHeight = pixelToGamePixel(24).toInt()
        val labelGap = pixelToGamePixel(5).toInt()
        hiNumberView?.x = (stageWidth - rightMargin).toFloat()
        hiNumberView?.y = topMargin.toFloat()
        hiNumberView?.display(getScoreStr(getHighScore()))

        numberView?.x = (stageWidth - rightMargin).toFloat()
        numberView?.y = (rowHeight + topMargin).toFloat()
        numberView?.display(getScoreStr())
        highView?.let { high ->
            hiNumberView?.let { hi ->
                high.x = hi.x - hi.width - labelGap
            }
            high.y = topMargin.toFloat()
        }
        super.initStage(stageWidth, stageHeight)
    }

    private fun getDinoX() = stageWidth * 0.04f
    /**
     * Always returns true so that every touch is consumed; ACTION_UP calls performClick.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                when (gameStatus) {
                    GameStatus.READY -> {
                        gamePlay()
                    }

                    GameStatus.PLAY -> {
                        dino?.jump()
                    }

                    GameStatus.GAME_OVER -> {
                        // Touch coordinates are global and are mapped into game space before the
                        // buttons are hit-tested; a null point skips the test.
                        val p = globalPointToGamePoint(
                            PointF(
                                event.x,
                                event.y
                            )
                        )
                        if (p != null) {
                            if (replayView?.contain(p) == true) {
                                reset()
                            } else if (menuView?.contain(p) == true) {
                                callbackGotoMenu?.invoke()
                            }
                        }
                    }

                    else -> {

                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                view?.performClick()
            }
        }
        return true
    }

    /**
     * super.onUpdate runs only in PLAY or ANIMATION, so in every other state the scene stays
     * frozen.
     */
    override fun onUpdate(delta: Int) {
        when (gameStatus) {
            GameStatus.PLAY, GameStatus.ANIMATION -> {
                super.onUpdate(delta)
            }

            else -> {

            }
        }
        if (gameStatus == GameStatus.PLAY) {
            dino?.let { dino ->
                val disPos = -dino.distance
                landDisplayGroup?.x = disPos
                // clouds scroll slower than the land
                cloudDisplayGroup?.x = 0.1f * disPos
                updateScore(dino.gameLevelController.score())
                obstacleDisplayGroup?.x = disPos
                // A missing obstacle group counts as no collision.
                val isCollision = obstacleDisplayGroup?.let {
                    dino.contain(it)
                } ?: false
                if (isCollision) {
                    gameOver()
                }
            }
        }
    }

    fun reset() {
        // gameReady runs first to take down the end-screen views, then each member resets its own
        // state.
        gameReady()
        dino?.reset()
        landDisplayGroup?.reset()
        obstacleDisplayGroup?.reset()
        cloudDisplayGroup?.reset()
    }

    override fun gameOver() {
        // The guard keeps a repeated call from adding the views twice or firing callbackGameOver
        // again.
        if (gameStatus != GameStatus.GAME_OVER) {
            super.gameOver()
            callbackGameOver?.invoke()
            replayView?.let {
                stage.addView(it)
            }
            menuView?.let {
                stage.addView(it)
            }
            gameOverView?.let {
                stage.addView(it)
            }
            // A missing dino counts as score 0, and only a score strictly above the stored high
            // score is saved.
            val score = dino?.gameLevelController?.score() ?: 0
            if (score > getHighScore()) {
                saveHighScore(score)
            }
        }
    }

    override fun getHighNumberView(): NumberView? {
        return hiNumberView
    }

    override fun getScoreNumberView(): NumberView? {
        return numberView
    }

    override fun gameReady() {
        super.gameReady()
        replayView?.let {
            stage.removeView(it)
        }
        menuView?.let {
            stage.removeView(it)
        }
        gameOverView?.let {
            stage.removeView(it)
        }
    }

    override fun getGameKey(): String {
        return GAME_KEY
    }
}
