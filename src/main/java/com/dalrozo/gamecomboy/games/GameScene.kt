/*
 * Maps a fixed-size game stage onto a view of any size: it scales the stage from the sheet's game
 * size, centers it on the canvas and paints black bars over the area outside it on each draw.
 * Sheet data is loaded on first use by game key and then kept in sheetData; tinting and
 * applyGameSheetData change that shared data. The first initStage call builds the display objects
 * while the status is INITIALIZE and then moves it to READY. Scores are shown through optional
 * NumberViews, and the high score lives in SharedPreferences named by the game key.
 */
package com.dalrozo.gamecomboy.games

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View

import com.dalrozo.gamecomboy.display.DisplayGroup
import com.dalrozo.gamecomboy.display.ImageClip
import com.dalrozo.gamecomboy.display.NumberView
import com.dalrozo.gamecomboy.display.draw.IDrawer
import com.dalrozo.gamecomboy.sheet_datas.FrameImageData
import com.dalrozo.gamecomboy.sheet_datas.GameSheetData
import com.dalrozo.gamecomboy.sheet_datas.SheetController

import kotlin.math.max
import kotlin.math.min

abstract class GameScene(
    var context: Context, defaultSheetData: GameSheetData? = null
) : View.OnTouchListener {

    enum class GameStatus {
        INITIALIZE, READY, PLAY, GAME_OVER, ANIMATION
    }

    enum class ScreenType {
        FIT, CENTER_INSIDE
    }

    var callbackGotoMenu: (() -> Unit)? = null

    /**
     * The value is stored only in stage, and the stage pivot is at 0,0, so scaling grows from the
     * top-left corner.
     */
    var scale: Float
        get(){
            return stage.scale
        }
        set(value) {
            stage.scale = value
        }

    var sheetData: GameSheetData? = defaultSheetData

    private var canvasWidth = 0
    private var canvasHeight = 0

    var gameRectInGlobal: RectF? = null

    open var stageWidth = 0

    open var stageHeight = 0

    /**
     * With the pivot at the origin, a global position is stage.x + local * scale, which is what
     * centerGameScreen relies on.
     */
    var stage = DisplayGroup().apply {
        pivotX = 0f
        pivotY = 0f
    }

    var tag: String = ""

    /**
     * Gives the ratio of view size to game size on each axis. For example, a 1080x1920 view over a
     * 360x480 game gives (3, 4).
     */
    fun findRate(viewWidth: Int, viewHeight: Int): PointF {
        val gameWidth = getDefaultWidth()
        val gameHeight = getDefaultHeight()
        return PointF(
            viewWidth / gameWidth.toFloat(), viewHeight / gameHeight.toFloat()
        )
    }

    /**
     * 가로/세로 비율 중 큰 값으로 스케일을 맞춰 화면을 가득 채웁니다.
     */
    fun fitScreen(viewWidth: Int, viewHeight: Int) {
        val rate = findRate(viewWidth, viewHeight)
        // Uses the larger ratio, so one axis can overflow the view. gameRectInGlobal is not reset
        // here, so recentering waits for the first draw or a change in canvas size.
        scale = max(rate.x, rate.y)
    }

    fun insideScreen(viewWidth: Int, viewHeight: Int) {
        val rate = findRate(viewWidth, viewHeight)
        // Uses the smaller ratio so the whole stage fits. For example, rates (3, 4) give scale 3,
        // a 1080x1440 stage and bars on the short axis.
        scale = min(rate.x, rate.y)
        stage.x = 0f
        stage.y = 0f
        // Clearing the rect makes the next onDraw call centerGameScreen again.
        gameRectInGlobal = null
    }

    /**
     * 뷰 크기로 스테이지를 구성한 뒤, ScreenType에 맞춰 스케일을 조절합니다.
      */
    fun initStage(viewWidth: Int, viewHeight: Int, screenType: ScreenType) {
        // The stage takes the game's size first, and objects may be built at that size. The scale
        // for the view is applied after that.
        initStage()
        when (screenType) {
            ScreenType.FIT -> fitScreen(viewWidth, viewHeight)
            ScreenType.CENTER_INSIDE -> insideScreen(viewWidth, viewHeight)
        }
    }

    open fun initStage() {
        return initStage(getDefaultWidth(), getDefaultHeight())
    }

    /**
     * 실 해상도가 게임의 해상도를 초과하는 경우,
     * 최대한 가득 채운후 오버된 영역을 stageWidth, stageHeight 사이즈에 맞춰서 보여지도록 조절합니다.
     */
    open fun initStageFitScreen(viewWidth: Int, viewHeight: Int) {
        val rate = findRate(viewWidth, viewHeight)
        val overScaleSize = max(rate.x, rate.y)
        scale = overScaleSize
        // The overflowing axis is shrunk so that stage * scale matches the view. For example,
        // rates (3, 4) give scale 4 and a stage of 360*3/4=270 by 480, which is exactly 1080x1920
        // on screen.
        initStage(
            (getDefaultWidth() * (rate.x / scale)).toInt(),
            (getDefaultHeight() * (rate.y / scale)).toInt()
        )
    }

    open fun initStage(stageWidth: Int, stageHeight: Int) {
        this.stageWidth = stageWidth
        this.stageHeight = stageHeight
        // Display objects are built only while the status is still INITIALIZE. gameReady then sets
        // READY, so later calls only resize the stage and reset the status to READY.
        if (gameStatus === GameStatus.INITIALIZE) {
            initDisplayObject()
        }
        gameReady()
    }

    /**
     * 게임 화면을 중앙에서 보도록 이동합니다.
     */

    open fun centerGameScreen(canvasWidth: Int, canvasHeight: Int) {

        // For example, a 1080x1920 canvas with a 360x480 stage at scale 3 gives x=0 and
        // y=(1920-1440)/2=240.
        val x = (canvasWidth - stageWidth * scale) * .5f
        val y = (canvasHeight - stageHeight * scale) * .5f
        stage.x = x
        stage.y = y

        gameRectInGlobal = RectF(
            x, y, x + stageWidth * scale, y + stageHeight * scale
        )

    }

    open fun onUpdate(delta: Int) {
        stage.update(delta)
    }

    val blackPaint = Paint().apply {
        color = Color.BLACK
    }

    open fun onDraw(canvas: IDrawer) {
        val pastCanvasWidth = canvasWidth
        val pastCanvasHeight = canvasHeight
        canvasWidth = canvas.getWidth()
        canvasHeight = canvas.getHeight()
        // Recenters when no rect exists yet or when the canvas size differs from the size stored
        // on the previous frame.
        if (gameRectInGlobal == null || canvasWidth != pastCanvasWidth || canvasHeight != pastCanvasHeight) {
            centerGameScreen(canvasWidth, canvasHeight)
        }

        // The background is drawn first and the stage next, so the bars below cover anything the
        // stage draws outside the game rect.
        onDrawBackground(canvas)

        stage.updateView(canvas)

        // The top, left, right and bottom bars overlap at the corners and together cover
        // everything outside the rect.
        gameRectInGlobal?.run {
            val canvasWidth = canvas.getWidth().toFloat()
            val canvasHeight = canvas.getHeight().toFloat()
            canvas.drawRect(RectF(0f, 0f, canvasWidth, top), blackPaint)
            canvas.drawRect(RectF(0f, 0f, left, canvasHeight), blackPaint)
            canvas.drawRect(RectF(right, 0f, canvasWidth, canvasHeight), blackPaint)
            canvas.drawRect(RectF(0f, bottom, canvasWidth, canvasHeight), blackPaint)
        }
    }


    /**
     * 사용자 클릭 영역 좌표를 게임 좌표로 전환합니다.
     * 현재는 입력 좌표를 그대로 반환합니다.
     */
    fun globalPointToGamePoint(point: PointF): PointF {
        return point
    }

    abstract fun getGameKey(): String

    open fun onDrawBackground(canvas: IDrawer) {}

    open fun changeColorInSheetData(key: String, colors: ArrayList<Int>){
        sheetData?.putColorData(key, colors)
    }

    /**
     * 시트 이미지를 틴트합니다.
     * canEdit가 false인 이미지만 틴트합니다.
     */
    fun tintGameSheetData(gameSheetData: GameSheetData, tintColor: Int){
        val sheetkeys = gameSheetData.getSheetImageKeys()
        while (sheetkeys.hasNext()){
            val key = sheetkeys.next()
            val frameImageData = gameSheetData.getFrameImageData(key)
            // Frames whose canEdit is not false are left untinted.
            if (frameImageData != null && frameImageData.canEdit == false){
                gameSheetData.getFrameImageData(key)?.also { frameData->
                    tintFrameData(frameData, tintColor)
                    gameSheetData.setFrameImageData(key, frameData)
                }
            }
        }
    }

    fun tintFrameData(frameImageData: FrameImageData, tintColor: Int){
        val sheets = frameImageData.sheets
        for (i in sheets.indices){
            // Each sheet bitmap is replaced in place by a new tinted copy, and the old bitmap is
            // not recycled here.
            tintBitmap(sheets[i], tintColor)?.also { sheets[i] = it }
        }
        frameImageData.sheets = sheets
    }
    fun tintBitmap(sourceBitmap: Bitmap, tintColor: Int): Bitmap? {
        val paint = Paint()
        // SRC_IN keeps the source's alpha and replaces every visible pixel's color with the tint,
        // which produces a one-color silhouette.
        paint.colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN)

        val tintedBitmap = Bitmap.createBitmap(sourceBitmap.width, sourceBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(tintedBitmap)
        canvas.drawBitmap(sourceBitmap, 0f, 0f, paint)

        return tintedBitmap
    }

    fun createGameFrameDrawable(key: String): GameFrameDrawable {
        return GameFrameDrawable(key, getGameSheetData())
    }

    /**
     * The status changes only through gameOver, gameReady, gamePlay and animation.
     */
    var gameStatus = GameStatus.INITIALIZE
        private set

    open fun gameOver() {
        gameStatus = GameStatus.GAME_OVER
    }

    open fun gameReady() {
        gameStatus = GameStatus.READY
    }

    fun gamePlay() {
        gameStatus = GameStatus.PLAY
    }

    fun animation() {
        gameStatus = GameStatus.ANIMATION
    }

    fun pixelToGamePixel(pixel: Int): Float {
        return pixelToGamePixel(pixel.toFloat())
    }

    fun pixelToGamePixel(pixel: Float): Float {
        return getGameSheetData().pixelToGamePixel(pixel)
    }

    open fun getHighNumberView(): NumberView? {
        return null
    }

    open fun getScoreNumberView(): NumberView? {
        return null
    }

    open fun getGameScore(): Int {
        return 0
    }

    open fun getDefaultWidth(): Int {
        return getGameSheetData().gameWidth
    }

    open fun getDefaultHeight(): Int {
        return getGameSheetData().gameHeight
    }


    fun getGameSheetData(): GameSheetData {
        return sheetData ?: run {
            (SheetController.getGameSheetData(context, getGameKey()) ?: throw IllegalStateException()).apply {
                sheetData = this
            }
        }
    }


    open fun updateScore(score: Int) {
        val highScore = getHighScore()
        // The high view shows the larger of the stored high and the current score, but nothing is
        // saved here; saveHighScore has to be called separately.
        val fitHigh = if (highScore < score) score else highScore
        getHighNumberView()?.display(getScoreStr(fitHigh))
        getScoreNumberView()?.display(getScoreStr(score))
    }

    /**
     * 점수관련 화면을 업데이트 합니다.
     */
    fun updateScore() {
        updateScore(score = getGameScore())
    }

    /**
     * 게임점수를 Text화 시킵니다.
     *
     */
    open fun getScoreStr(
        score: Int = 0, length: Int = 6
    ): String {
        // Pads with zeros to length digits, so 42 gives "000042". Wider numbers are not cut, so
        // 1234567 stays whole.
        return String.format("%0${length}d", score)
    }

    /**
     * This key is looked up inside the per-game preferences file, and getHighScore returns 0 when
     * it is absent.
     */
    private var keyHigh: String = "high"
    fun getHighScore(): Int {
        val sharedPreferences = getSharedPreferences()
        return sharedPreferences.getInt(keyHigh, 0)
    }

    /**
     * 최대 점수를 저장합니다.
     */
    fun saveHighScore(score: Int) {
        val sharedPreferences = getSharedPreferences()
        val editor = sharedPreferences.edit()
        // apply() writes in the background, and the score is stored without comparing it to the
        // current high.
        editor.putInt(keyHigh, score).apply()
    }

    /**
     * game의 고유 sharedPreferences를 반환합니다.
     */
    fun getSharedPreferences(): SharedPreferences {
        // Because the file is named by the game key, each game keeps its own high score.
        return context.getSharedPreferences(getGameKey(), Context.MODE_PRIVATE)
    }

    /**
     * 스테이지 초기화 시 표시 객체를 구성합니다.
     */
    open fun initDisplayObject() {}

    /**
     * 스테이지 내 GameFrameDrawable에 시트 데이터를 적용하고 저장합니다.
     */
    open fun applyGameSheetData(gameSheetData: GameSheetData?) {
        // Only ImageClips whose drawable is a GameFrameDrawable receive the data. A null argument
        // skips them but still clears sheetData below, so the next getGameSheetData reloads from
        // SheetController.
        for (v in stage.allChildren()) {
            if (v is ImageClip) {
                (v.drawable as? GameFrameDrawable)?.also {
                    if (gameSheetData != null) {
                        it.applyGameSheetData(gameSheetData)
                    }
                }
            }
        }
        sheetData = gameSheetData
    }

    /**
     * Throws when the loaded sheet has no entry for the key.
     */
    fun getSheetData(
        key: String
    ) = getGameSheetData().getSheetData(key)
        ?: throw Exception("mbs : 이미지 리소스를 찾을수없습니다.")

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Every touch event is consumed here; subclasses override this to react to input.
        return true
    }
}
