/*
 * Runs a 4 by 4 sliding-tile merge game on a GameScene: it builds the stage clips, turns a swipe
 * into one of four directions, and moves and merges tiles on a row-major board of TzfeTile slots.
 * A swipe goes from onTouch to inputTouch to inputDirection, which asks findTilesMovementPoint for
 * each slot's destination, rebuilds tilesList from that plan, queues tween animations and updates
 * the score. findTilesMovementPoint writes into the shared movementPointList, so each result must
 * be used before the next call overwrites it. After a move that shifted anything, one random tile
 * spawns; when no direction can move any tile, the game-over clip is shown, and reset clears the
 * board and starts again with two tiles.
 */
package com.dalrozo.gamecomboy.games.tzfe

import android.content.Context
import android.graphics.Point
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View

import com.dalrozo.gamecomboy.display.DisplayGroup
import com.dalrozo.gamecomboy.display.DisplayObject
import com.dalrozo.gamecomboy.display.ImageClip
import com.dalrozo.gamecomboy.display.NumberView
import com.dalrozo.gamecomboy.display.tween.Tween
import com.dalrozo.gamecomboy.display.tween.TweenGroup
import com.dalrozo.gamecomboy.games.GameScene
import com.dalrozo.gamecomboy.games.game_utils.GameUtil
import com.dalrozo.gamecomboy.games.tzfe.display.TzfeTile
import com.dalrozo.gamecomboy.sheet_datas.GameSheetData
import com.dalrozo.gamecomboy.utils.MathPointUtil
import kotlin.math.pow

/**
 * Open so that subclasses can override initTileGroup, randomTile and reset.
 */
open class TzfeGame(context: Context,gameSheetData: GameSheetData?=null): GameScene(context,gameSheetData) {

    /**
     * Running total: each merge adds the value of the new tile, and reset sets it back to 0.
     */
    var score: Int = 0

    /**
     * Parent of every tile view; it sits at startTilePoint, so tile positions are offsets from the
     * board's top-left cell.
     */
    var tilesDisplayGroup: DisplayGroup = DisplayGroup()

    var backgroundClip: ImageClip? = null
    /**
     * Game-pixel origin of cell (0,0), and below it the step between cells; initPosition sets both
     * before any tile is placed.
     */
    private val startTilePoint = PointF()
    var offsetTilePoint = PointF()
    var numberView: NumberView? = null
    var hiNumberView: NumberView? = null
    var replayView: ImageClip? = null
    var menuView: ImageClip? = null
    var gameOverView: ImageClip? = null

    private var horizontalCount = 4
    private var verticalCount = 4
    /**
     * Scratch array reused by every findTilesMovementPoint call: slot i holds the destination cell
     * of the tile now in slot i, or null for an empty slot.
     */
    private var movementPointList = arrayOfNulls<Point>(horizontalCount * verticalCount)
    /**
     * Board as it stood before the current move; inputDirection reads it while refilling
     * tilesList.
     */
    private var oldTilesList = arrayOfNulls<TzfeTile>(horizontalCount * verticalCount)
    /**
     * Current board in row-major order, with index = x + y * horizontalCount.
     */
    private var tilesList = arrayOfNulls<TzfeTile>(horizontalCount * verticalCount)
    /**
     * Press position from ACTION_DOWN, cleared on ACTION_UP, so a lift with no recorded press
     * makes no swipe.
     */
    var touchDown: PointF? = null

    /**
     * The JvmName keeps this extension's JVM signature apart from the pixelToGamePixel that takes
     * an Int and that it calls.
     */
    @JvmName("intToGamePixel")
    private fun Int.pixelToGamePixel() = pixelToGamePixel(this)

    /**
     * Cells are laid out from an origin at (38.5, 118.5) with a step of 41 in each direction, all
     * converted to game pixels.
     */
    private fun initPosition() {
        startTilePoint.x = getGameSheetData().pixelToGamePixel(38.5f)
        startTilePoint.y = getGameSheetData().pixelToGamePixel(118.5f)

        offsetTilePoint.x = getGameSheetData().pixelToGamePixel(41)
        offsetTilePoint.y = getGameSheetData().pixelToGamePixel(41)
    }

    /**
     * initPosition runs first because initTileGroup, at the end, reads startTilePoint.
     */
    override fun initDisplayObject() {
        stage.removeAllView()
        initPosition()
        backgroundClip = ImageClip(createGameFrameDrawable(KEY_JSON_BACKGROUND)).also {
            it.pivotX = 0f
            it.pivotY = 0f
        }
        stage.addView(backgroundClip!!)

        replayView = ImageClip(createGameFrameDrawable(KEY_JSON_REPLAY)).also {
            it.pivotX = 0f
            it.pivotY = 0f
            it.rateHit = 1f
            it.x = 145.pixelToGamePixel()
            it.y = 18.pixelToGamePixel()
        }
        stage.addView(replayView!!)

        menuView = ImageClip(createGameFrameDrawable(KEY_JSON_MENU)).also {
            it.pivotX = 0f
            it.pivotY = 0f
            it.x = 168.pixelToGamePixel()
            it.y = 18.pixelToGamePixel()
            it.rateHit = 1f
        }
        stage.addView(menuView!!)

        // Built here but not added to the stage; gameOver adds it and reset removes it.
        gameOverView = ImageClip(createGameFrameDrawable(KEY_JSON_GAME_OVER)).also {
            it.pivotX = 0f
            it.pivotY = 0f

            it.x = 22.pixelToGamePixel()
            it.y = 165.pixelToGamePixel()

            it.rateHit = 1f
        }

        hiNumberView = NumberView(createGameFrameDrawable(KEY_JSON_NUMBERS)).also {
            it.pivotX = 0f
            it.pivotY = 0f
            it.numberPadding = 2.pixelToGamePixel().toInt()
            it.x = 130.pixelToGamePixel()
            it.y = 58.pixelToGamePixel()
            // Eight zeros match the fixed eight-digit width that getScoreStr forces.
            it.display("00000000")
        }
        stage.addView(hiNumberView!!)


        numberView = NumberView(createGameFrameDrawable(KEY_JSON_NUMBERS)).also {
            it.pivotX = 0f
            it.pivotY = 0f
            it.numberPadding = 2.pixelToGamePixel().toInt()
            it.x = 130.pixelToGamePixel()
            it.y = 74.pixelToGamePixel()
            it.display("00000000")
        }
        stage.addView(numberView!!)

        ImageClip(createGameFrameDrawable(KEY_JSON_HIGH)).also {
            it.pivotX = 0f
            it.pivotY = 0f

            it.x = 113.pixelToGamePixel()
            it.y = 57.pixelToGamePixel()
        }.also {
            stage.addView(it)
        }

        initTileGroup()
    }

    /**
     * A press only records its point; all work happens on the lift, which is compared with that
     * press.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (event != null) {
            val point = PointF(event.x,event.y)
            when(event.action) {
                MotionEvent.ACTION_DOWN-> {
                    touchDown = point
                }
                MotionEvent.ACTION_UP-> {
                    // Swipes count only while playing, but the replay and menu buttons below react
                    // to a lift in any state.
                    if(gameStatus == GameScene.GameStatus.PLAY) {
                        touchDown?.let {
                            inputTouch(it,point)
                        }
                    }

                    if(replayView?.contain(point) == true) {
                        reset()
                    }else if(menuView?.contain(point) == true) {
                        callbackGotoMenu?.invoke()
                    }
                    // Reports the gesture as a click so that the view's click handling and
                    // accessibility see it.
                    view?.performClick()
                    touchDown = null
                }
            }

        }
        // Returning true consumes ACTION_DOWN, which is what lets this listener receive the
        // matching ACTION_UP.
        return true
    }

    /**
     * A lift closer than 50 units to the press is a tap and makes no move. Otherwise the angle
     * from MathPointUtil.angle picks the direction. Screen y grows downward, so an angle of 90
     * means a swipe toward the bottom, and any angle outside the three open ranges falls to LEFT.
     */
    private fun inputTouch(touchDown: PointF,touchUp: PointF) {
        var type = MovementType.NONE
        if(MathPointUtil.distance(touchDown,touchUp) > 50) {
            val radian = MathPointUtil.angle(touchDown,touchUp)
            when {
                radian > -45 && radian < 45 -> type = MovementType.RIGHT
                radian > 45 && radian < 135 -> type = MovementType.BOTTOM
                radian < -45 && radian > -135 -> type = MovementType.TOP
                else -> type = MovementType.LEFT
            }
        }
        if(type != MovementType.NONE) {
            inputDirection(type)
        }
    }

    /**
     * Plans the move, rebuilds the board from the plan while queuing move and merge animations,
     * then spawns a tile and checks for game over.
     */
    private fun inputDirection(moveType: MovementType) {
        val movementTiles = findTilesMovementPoint(tilesList,moveType)
        // Taken before the board changes, so a swipe that moves nothing spawns no tile.
        val canMove = canMoveTiles(movementTiles)
        // Snapshot, then clear, so that tiles are placed again only at their planned cells.
        tilesList.forEachIndexed { index, tzfeTile ->
            oldTilesList[index] = tzfeTile
            tilesList[index] = null
        }

        // iterate is the old slot index of it, which is how movementTiles is indexed.
        var iterate = 0
        oldTilesList.forEach {
            if(it != null) {
                val newPoint = movementTiles[iterate]
                if(newPoint != null) {
                    val newIndex = tilePointToIndex(newPoint)
                    // Cells fill in ascending old index, so of a merging pair the first tile
                    // placed stays on the board and the second slides onto it.
                    tilesList[newIndex]?.also { next ->
                        // The survivor's number goes up now, not when its animation runs, so the
                        // game-over check below and a swipe during the animation see it. Two
                        // number-0 tiles merge to number 1 and add 2^2 = 4.
                        next.nextTileNum()
                        score += 2.0.pow(next.tileNum + 1).toInt()
                        updateScore()
                        addAnimationMerge(next,tilePointToTilePosition(newPoint))
                        // The absorbed tile is animated onto the survivor and leaves the group
                        // when its move tween finishes.
                        tilesDisplayGroup.addView(it)
                        addAnimationMove(it,tilePointToTilePosition(newPoint)) {
                            tilesDisplayGroup.removeView(it)
                        }
                    }?: kotlin.run {
                        tilesList[newIndex] = it
                        addAnimationMove(it,tilePointToTilePosition(newPoint))
                    }

                }
            }
            iterate++
        }

        if(canMove) {
            randomTile()
        }

        // Checked on the new board in every direction, so a full board still plays on while
        // neighbouring tiles can merge.
        if(!canMoveTiles(tilesList)) {
            gameOver()
        }
    }

    override fun getGameScore(): Int {
        return score
    }

    // Tiles of the edge the tiles move towards, walked along that edge
    private fun getLastTiles(moveType: MovementType): ArrayList<Point> {
        val ret = ArrayList<Point>()
        val maxX = horizontalCount -1
        val maxY = verticalCount -1
        var startPoint: Point? = null
        var lineType = moveType
        // For RIGHT, the walk starts at (3,0) and goes down, giving column x = 3 from top to
        // bottom. NONE leaves startPoint null and returns an empty list.
        when(moveType) {
            MovementType.NONE -> {

            }
            MovementType.RIGHT-> {
                startPoint = Point(maxX,0)
                lineType = MovementType.BOTTOM
            }
            MovementType.BOTTOM-> {
                startPoint = Point(maxX,maxY)
                lineType = MovementType.LEFT
            }
            MovementType.LEFT-> {
                startPoint = Point(0,maxY)
                lineType = MovementType.TOP
            }
            MovementType.TOP-> {
                startPoint = Point(0,0)
                lineType = MovementType.RIGHT
            }
        }
        if(startPoint != null) {
            ret.addAll(getTilesLine(startPoint,lineType))
        }
        return ret
    }

    /**
     * Collects cells from startTilePoint, one step at a time in direction type, until a step
     * leaves the grid: (3,1) with LEFT gives (3,1), (2,1), (1,1), (0,1). The shown callers pass
     * only the four real directions, since only leaving the grid ends the walk.
     */
    fun getTilesLine(startTilePoint: Point, type: MovementType): ArrayList<Point> {
        val ret = ArrayList<Point>()
        var iterate = 0
        val offset = offsetMovementPoint(type)
        do {
            val newPoint = Point(startTilePoint.x + offset.x * iterate,startTilePoint.y + offset.y * iterate)
            if(canMovePoint(newPoint)) {
                ret.add(newPoint)
                iterate++
            }else break
        }while(true)
        return ret
    }

    /**
     * True only for cells inside the horizontalCount by verticalCount grid.
     */
    fun canMovePoint(tilePoint: Point): Boolean {
        return  tilePoint.x > -1 && tilePoint.y > -1 && tilePoint.x < horizontalCount && tilePoint.y < verticalCount
    }

    /**
     * Sums count unit steps, so RIGHT with count 2 gives (2,0). A count of 0, or NONE, gives
     * (0,0), which leaves a tile where it is.
     */
    private fun offsetMovementPoint(type: MovementType,count: Int = 1): Point {
        val ret = Point(0,0)
        for(i in 0 until count) {
            val iterate = when(type) {
                MovementType.LEFT-> Point(-1,0)
                MovementType.TOP-> Point(0,-1)
                MovementType.RIGHT-> Point(1,0)
                MovementType.BOTTOM-> Point(0,1)
                else-> null
            }
            if(iterate != null) {
                ret.x += iterate.x
                ret.y += iterate.y
            }
        }
        return ret
    }

    /**
     * True as soon as some tile's planned cell differs from the slot it is in; a plan that is all
     * null gives false.
     */
    private fun canMoveTiles(movementPointList: Array<Point?>): Boolean {
        var iterate = 0
        movementPointList.forEach {
            if(it !=null) {
                if(iterate != tilePointToIndex(it)) {
                    return true
                }
            }
            iterate++
        }
        return false
    }

    /**
     * Tries every MovementType, NONE included, which yields an empty plan and so never counts as a
     * move. Each try overwrites movementPointList.
     */
    private fun canMoveTiles(tilesList: Array<TzfeTile?>): Boolean {
        MovementType.values().forEach {
            val movementPoint = findTilesMovementPoint(tilesList,it)
            if(canMoveTiles(movementPoint)) {
                return true
            }
        }
        return false
    }

    private fun canMoveTiles(tilesList: Array<TzfeTile?>,moveType: MovementType): Boolean {
        val movementPointList = findTilesMovementPoint(tilesList,moveType)
        return canMoveTiles(movementPointList)
    }

    /**
     * For each line ending at the edge the tiles move toward, walks back from that edge and shifts
     * each tile by the empty cells and merges found ahead of it. The returned array is the shared
     * movementPointList, not a copy.
     */
    private fun findTilesMovementPoint(tilesList: Array<TzfeTile?>, moveType: MovementType): Array<Point?> {
        movementPointList.forEachIndexed { index, _ ->
            movementPointList[index] = null
        }
        val lastTiles = getLastTiles(moveType)

        lastTiles.forEach { lastTilePoint->
            val tilesLine = getTilesLine(lastTilePoint,moveType.flip())
            // lastTileNum is the number still open to a merge, reset to -1 after a merge so a
            // merged result can't merge again in the same move. offsetIndex counts the cells freed
            // ahead of the current tile.
            var lastTileNum = -1
            var offsetIndex = 0
            run forEach@{
                tilesLine.forEach { point ->
                    val index = tilePointToIndex(point)
                    val tile = tilesList[index]
                    if(tile == null) {
                        offsetIndex++
                    }else {
                        // Row tileNums [0, 0, empty, 1] moving RIGHT, walked from x = 3: the 1
                        // stays, the gap raises offsetIndex to 1, the 0 at x = 1 goes to x = 2,
                        // and the 0 at x = 0 matches it, raises offsetIndex to 2 and also lands on
                        // x = 2.
                        if(lastTileNum == tile.tileNum) {
                            lastTileNum = -1
                            offsetIndex++
                        } else {
                            lastTileNum = tile.tileNum
                        }
                        val offsetPoint = offsetMovementPoint(moveType,offsetIndex)
                        movementPointList[index] = Point(point.x + offsetPoint.x,point.y + offsetPoint.y)
                    }
                }
            }
        }
        return movementPointList
    }

    /**
     * Queues a 0.1 tween that takes the object to endPoint at scale 1, so a tile still mid-pop
     * ends at normal size; done is passed to the Tween as its finish callback.
     */
    private fun addAnimationMove(displayObject: DisplayObject,
                                 endPoint: PointF,
                                 done: (()->Unit)?=null) {
        val targetDisplayData = displayObject.copyDisplayData().also {
            it.scale = 1f
            it.translate(endPoint)
        }
        val animateGroup = TweenGroup().also {
            it.addTween(Tween(displayObject,targetDisplayData,0.1f,null,done))
        }
        displayObject.addTween(animateGroup)
    }

    /**
     * Always pads to 8 digits, whatever scoreLength is, to fit the eight-digit number views.
     */
    override fun getScoreStr(scoreNum: Int, scoreLength: Int): String {
        return super.getScoreStr(scoreNum, 8)
    }

    override fun getHighNumberView(): NumberView? {
        return hiNumberView
    }

    override fun getScoreNumberView(): NumberView? {
        return numberView
    }

    /**
     * Spawn effect: a 0.2 tween at endPoint that scales from 0 up to 1.
     */
    private fun addAnimationShow(displayObject: DisplayObject,
                                 endPoint: PointF) {
        val displayData = displayObject.copyDisplayData().also {
            it.translate(endPoint)
            it.scale = 0f
        }
        val animateGroup = TweenGroup().also {
            val defData = displayData.copyDisplayData().also {
                it.scale = 1f
            }
            it.addTween(Tween(displayData,defData,0.2f))
        }
        displayObject.addTween(animateGroup)
    }

    /**
     * Pop on the surviving tile: a 0.01 hold at endPoint that carries the merge callback, a 0.05
     * grow to scale 1.15, then a 0.01 return to scale 1.
     */
    private fun addAnimationMerge(displayObject: DisplayObject,
                                  endPoint: PointF,
                                  merge: (()->Unit)?=null) {
        val animateGroup = TweenGroup()
        val defData = displayObject.copyDisplayData().also { data->
            data.x = endPoint.x
            data.y = endPoint.y
            data.scale = 1f
        }
        val scaleData = defData.copyDisplayData().also {
            it.scale = 1.15f
        }
        val scaleDataDef = defData.copyDisplayData().also {
            it.scale = 1f
        }
        animateGroup.also {
            it.addTween(Tween(defData,defData,0.01f).also { tween->
                tween.callbackDone = merge
            })
            it.addTween(Tween(defData,scaleData,0.05f))
            it.addTween(Tween(scaleData,scaleDataDef,0.01f))
        }.also {
            displayObject.addTween(it)
        }

    }

    /**
     * Empties the board view and puts it at the board origin.
     */
    open fun initTileGroup() {
        tilesDisplayGroup.removeAllView()
        tilesDisplayGroup.x = startTilePoint.x
        tilesDisplayGroup.y = startTilePoint.y
        // The parent check keeps the group from being added to the stage twice.
        if(tilesDisplayGroup.parent != stage) {
            stage.addView(tilesDisplayGroup)
        }
    }

    /**
     * Inverse of tilePointToIndex: on a 4-wide board, index 6 gives (2,1).
     */
    private fun indexToTilePoint(index: Int): Point {
        return Point(index % horizontalCount,index / horizontalCount)
    }

    private fun tilePointToIndex(tilePoint: Point): Int {
        return tilePointToIndex(tilePoint.x,tilePoint.y)
    }
    private fun tilePointToIndex(x: Int,y: Int): Int {
        return x + y*horizontalCount
    }

    /**
     * Maps a cell to its position inside tilesDisplayGroup: (2,1) gives (2 * offsetTilePoint.x,
     * offsetTilePoint.y).
     */
    private fun tilePointToTilePosition(point: Point): PointF {
        val posX = point.x * offsetTilePoint.x
        val posY = point.y * offsetTilePoint.y
        return PointF(posX,posY)
    }

    /**
     * Every game start goes through reset, so the board gets its two starting tiles.
     */
    override fun gameReady() {
        super.gameReady()
        reset()
    }

    /**
     * Puts a new tile on a uniformly chosen empty cell; on a full board it does nothing.
     */
    open fun randomTile() {
        val emptyTiles = findEmptyTiles()
        if(emptyTiles.size>0) {
            val index = (Math.random() * emptyTiles.size).toInt()
            val tile = createTileView()
            // When GameUtil.random over the pair 30, 70 returns 0, the tile starts at number 1
            // instead of 0.
            if(GameUtil.random(arrayOf(30,70)) == 0) {
                tile.nextTileNum()
            }
            addTile(emptyTiles[index],tile)
        }
    }

    /**
     * Writes the tile into its board slot, then either animates it in or, when bAnimation is
     * false, moves it straight to its cell. The default tile is a fresh view already in
     * tilesDisplayGroup.
     */
    fun addTile(tilePoint: Point,tile: TzfeTile = createTileView(),bAnimation: Boolean = true) {
        tilesList[tilePointToIndex(tilePoint)] = tile
        if(bAnimation) {
            addAnimationShow(tile,tilePointToTilePosition(tilePoint))
        }else {
            tile.translate(tilePointToTilePosition(tilePoint))
        }
    }

    /**
     * Empty cells as grid points, in ascending index order.
     */
    private fun findEmptyTiles(): ArrayList<Point> {
        val ret = ArrayList<Point>()
        tilesList.forEachIndexed { index, it ->
            if(it == null) {
                ret.add(indexToTilePoint(index))
            }
        }
        return ret
    }

    /**
     * Adds the tile to the group at x = -1000, off the board, until addTile positions it; each new
     * tile starts at number 0.
     */
    fun createTileView(): TzfeTile {
        return TzfeTile(getSheetData(KEY_JSON_TILES)).also {
            tilesDisplayGroup.addView(it)
            it.x = -1000f
            it.tileNum = 0
        }
    }

    /**
     * Tints the sheet data with the first colour, so colors must hold at least one entry.
     */
    override fun changeColorInSheetData(key: String, colors: ArrayList<Int>) {
        super.changeColorInSheetData(key, colors)
        sheetData?.also {
            tintGameSheetData(it,colors[0])
        }
    }

    /**
     * Saves the high score as soon as the running score passes it.
     */
    override fun updateScore(scoreInt: Int) {
        super.updateScore(scoreInt)
        if(scoreInt > getHighScore()) {
            saveHighScore(scoreInt)
        }
    }

    /**
     * Clears the score and the board, removes the game-over clip, spawns two tiles, shows the
     * zeroed score and resumes play.
     */
    open fun reset() {
        score = 0
        // Drops every tile view, including any that is still animating out of a merge.
        tilesDisplayGroup.removeAllView()
        tilesList.forEachIndexed { index, _ ->
            tilesList[index] = null
        }
        gameOverView?.also {
            stage.removeView(it)
        }
        randomTile()
        randomTile()
        updateScore()
        gamePlay()
    }

    /**
     * Shows the game-over clip on top; reset takes it away again.
     */
    override fun gameOver() {
        super.gameOver()
        gameOverView?.also {
            stage.addView(it)
        }
    }

    override fun applyGameSheetData(sheetData: GameSheetData?) {
        super.applyGameSheetData(sheetData)
    }

    override fun getGameKey() = GAME_KEY

    /**
     * flip gives the opposite direction, which findTilesMovementPoint uses to walk each line back
     * from the edge the tiles move toward; NONE flips to itself.
     */
    enum class MovementType {
        NONE {
            override fun flip(): MovementType {
                return NONE
            }
        },
        RIGHT {
            override fun flip(): MovementType {
                return LEFT
            }
        },
        BOTTOM {
            override fun flip(): MovementType {
                return TOP
            }
        },
        LEFT {
            override fun flip(): MovementType {
                return RIGHT
            }
        },
        TOP {
            override fun flip(): MovementType {
                return BOTTOM
            }
        },
        ;
        abstract fun flip(): MovementType
    }

    /**
     * Keys passed to createGameFrameDrawable and getSheetData to look up this game's images.
     */
    companion object {
        const val GAME_KEY = "tzfe"
        const val KEY_JSON_TILES = "tiles"
        const val KEY_JSON_MENU = "menu"
        const val KEY_JSON_BACKGROUND = "bg"
        const val KEY_JSON_REPLAY = "replay"
        const val KEY_JSON_GAME_OVER = "game_over"
        const val KEY_JSON_NUMBERS = "numbers"
        const val KEY_JSON_HIGH = "high"
    }
}
