/*
 * Plays the tzfe, u_car and dino games under Robolectric through PlayScreen and checks moves,
 * merges, scoring, game over, saved high scores and the replay, restart and menu overlays. A few
 * tests build a scene or sheet on their own to check how a stage fits a view and how sheet frames
 * reach clips and drawables. The tzfe rule tests use QuietTzfe, whose randomTile only counts, so a
 * board written with setBoard stays exactly as written. swipe sends a down and an up touch
 * straight to onTouch and then ticks onUpdate so the move animation finishes. board reads the
 * tiles back from their drawn positions.
 */
package com.dalrozo.gamecomboy

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import com.dalrozo.gamecomboy.display.FrameClip
import com.dalrozo.gamecomboy.display.ImageClip
import com.dalrozo.gamecomboy.display.draw.CanvasDrawer
import com.dalrozo.gamecomboy.games.GameFrameDrawable
import com.dalrozo.gamecomboy.games.GameScene
import com.dalrozo.gamecomboy.games.GameScene.GameStatus
import com.dalrozo.gamecomboy.games.t_dino.DinoGame
import com.dalrozo.gamecomboy.games.tzfe.TzfeGame
import com.dalrozo.gamecomboy.games.tzfe.display.TzfeTile
import com.dalrozo.gamecomboy.games.u_car.UpCarGame
import com.dalrozo.gamecomboy.sheet_datas.SheetController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class PlayTest {
    /**
     * Runs before every test so that database helpers, sheet maps and the game factory left by an
     * earlier test are not reused.
     */
    @Before
    fun setUp() = resetApp()

    @Test
    fun tzfeSwipeMergesScoresAndAddsATile() {
        val play = PlayScreen("tzfe")
        val game = play.scene as TzfeGame
        // After 30 ticks of 16 ms the start animation is over: the game is in PLAY with score 0
        // and two start tiles.
        play.frames(30)
        assertEquals(GameStatus.PLAY, game.gameStatus)
        assertEquals(0, game.score)
        assertEquals(2, game.board().size)

        // Replaces the random start with a board where only row 0 holds an equal pair, so the left
        // swipe below has a single known result.
        game.setBoard("2 2 4 8", "16 32 64 128", "2 4 8 16", "32 64 128 256")
        play.touch(MotionEvent.ACTION_DOWN, 200f, 300f)
        // The finger moves from x 200 to x 80, a swipe of -120 along x with no y change, which the
        // game reads as left.
        play.touch(MotionEvent.ACTION_UP, 80f, 300f)
        play.frames(30)
        // board maps each tile to a cell by dividing its position by offsetTilePoint and rounding,
        // and to a value as 2 shl tileNum, so a tileNum of 2 reads as 8.
        val board = game.board()
        // Row 0 was 2 2 4 8: the two 2s merge into 4 and the rest slide, giving 4 4 8. The new 4
        // does not merge again with the old 4 in the same move.
        assertEquals(listOf(4, 4, 8), (0..2).map { board[Point(it, 0)] })
        // The emptied last cell of row 0 gets the new tile, which is a 2 or a 4.
        assertTrue(board[Point(3, 0)] in listOf(2, 4))
        // The score rises by the value of the merged tile, here 4. The high score follows it, and
        // the tzfe high score view pads it to eight digits.
        assertEquals(4, game.score)
        assertEquals(4, game.getHighScore())
        assertEquals("00000004", game.hiNumberView!!.shown())

        // Replay resets the game to two fresh tiles and a score of 0. Menu then finishes the
        // activity.
        play.tapOn(game.replayView!!)
        play.frames(30)
        assertEquals(2, game.board().size)
        assertEquals(0, game.score)
        play.tapOn(game.menuView!!)
        assertTrue(play.activity.isFinishing)
    }

    @Test
    fun tzfeMergesEachTileOnceInMoveOrder() {
        // Swiping left, each row merges from the left edge. 2 2 2 gives 4 2, because only the
        // first pair merges. 2 2 4 gives 4 4, because a merged tile does not merge again in the
        // same move. 4 4 4 4 gives 8 8.
        val game = quietTzfe("2 2 2 .", "2 2 4 .", "4 4 4 4", ". . . .")
        game.swipe(-100f, 0f)
        assertEquals(mapOf(Point(0, 0) to 4, Point(1, 0) to 2, Point(0, 1) to 4, Point(1, 1) to 4, Point(0, 2) to 8, Point(1, 2) to 8), game.board())
        assertEquals(4 + 4 + 8 + 8, game.score)
        // One move, so exactly one randomTile call, however many merges it made.
        assertEquals(1, game.spawned)

        // A second swipe while the first merge still animates sees the merged tile.
        val quick = quietTzfe("2 2 4 .", ". . . .", ". . . .", ". . . .")
        // With zero ticks the second swipe comes while the first move still animates. It must
        // still see the merged 4, so 4 4 merges into 8, and the score is 4 plus 8, which is 12.
        quick.swipe(-100f, 0f, ticks = 0)
        quick.swipe(-100f, 0f)
        assertEquals(mapOf(Point(0, 0) to 8), quick.board())
        assertEquals(4 + 8, quick.score)
    }

    @Test
    fun tzfeAddsNoTileWhenNothingMoves() {
        // No tile can slide left, and no row holds two equal neighbours. Nothing moves, so no tile
        // is spawned and the game stays in PLAY.
        val game = quietTzfe("2 4 . .", "4 2 . .", ". . . .", ". . . .")
        game.swipe(-100f, 0f)
        assertEquals(0, game.spawned)
        assertEquals(mapOf(Point(0, 0) to 2, Point(1, 0) to 4, Point(0, 1) to 4, Point(1, 1) to 2), game.board())
        assertEquals(GameStatus.PLAY, game.gameStatus)
    }

    @Test
    fun tzfeEndsOnAFullBoardWithoutPairs() {
        // A full checkerboard has no equal neighbours in either direction, so the downward swipe
        // finds no move. The game ends and the game-over view is put on the stage.
        val game = quietTzfe("2 4 2 4", "4 2 4 2", "2 4 2 4", "4 2 4 2")
        game.swipe(0f, 100f)
        assertEquals(GameStatus.GAME_OVER, game.gameStatus)
        assertTrue(game.stage.hasView(game.gameOverView!!))
    }

    @Test
    fun upCarStaysInItsLanesAndCrashesOnce() {
        val play = PlayScreen("u_car")
        val game = play.scene as UpCarGame
        val player = game.playerView!!
        // Taps at three quarters of the width steer right, taps at one quarter steer left, both at
        // 60% of the height.
        val y = play.view.height * 0.6f
        val right = play.view.width * 0.75f
        val left = play.view.width * 0.25f
        assertEquals(GameStatus.READY, game.gameStatus)
        // In READY the first tap only starts the game, so the car stays in lane 1, the same lane
        // it returns to after a restart.
        play.tap(right, y)
        assertEquals(GameStatus.PLAY, game.gameStatus)
        assertEquals(1, player.carOrder)
        // Lanes run from 0 to 2. Two right taps from lane 1 stop at 2, and three left taps from
        // lane 2 stop at 0, so extra taps past an edge do nothing.
        repeat(2) { play.tap(right, y) }
        assertEquals(2, player.carOrder)
        repeat(3) { play.tap(left, y) }
        assertEquals(0, player.carOrder)

        // Playing on with no input ends in a crash. The player's drawable switches to the
        // explosion frames, and the score reached becomes the high score.
        play.playUntilOver()
        assertEquals(GameStatus.GAME_OVER, game.gameStatus)
        assertEquals(UpCarGame.KEY_JSON_EXPLOSION, player.gameFrameDrawable.key)
        val score = player.gameLevelController!!.score()
        assertTrue(score > 0)
        assertEquals(score, game.getHighScore())
        // Sixty more ticks after the crash change neither the status nor the score, so the crash
        // is handled once.
        play.frames(60)
        assertEquals(GameStatus.GAME_OVER, game.gameStatus)
        assertEquals(score, player.gameLevelController!!.score())

        // Restart puts the game back in READY, with the player frames and the car in lane 1.
        play.tapOn(game.restartClip!!)
        assertEquals(GameStatus.READY, game.gameStatus)
        assertEquals(UpCarGame.KEY_JSON_PLAYER, player.gameFrameDrawable.key)
        assertEquals(1, player.carOrder)
        play.tapOn(game.menuClip!!)
        assertTrue(play.activity.isFinishing)
    }

    @Test
    fun dinoRunsUntilAnObstacleEndsTheGameOnce() {
        val play = PlayScreen("dino")
        val game = play.scene as DinoGame
        val dino = game.dino!!
        var gameOvers = 0
        // The test counts game-over callbacks to prove the game ends once, even though it keeps
        // ticking afterwards.
        game.callbackGameOver = { gameOvers++ }
        assertEquals(GameStatus.READY, game.gameStatus)
        play.tap(10f, 10f)
        assertEquals(GameStatus.PLAY, game.gameStatus)
        play.frames(10)
        assertTrue(dino.distance > 0)
        // The land group scrolls left by exactly the distance the dino has run.
        assertEquals(-dino.distance, game.landDisplayGroup!!.x, 0f)
        assertTrue(game.obstacleDisplayGroup!!.numChildren() > 0)

        play.playUntilOver()
        // Thirty ticks after the game is over must not fire the callback a second time.
        play.frames(30)
        assertEquals(GameStatus.GAME_OVER, game.gameStatus)
        assertEquals(1, gameOvers)
        val score = dino.gameLevelController.score()
        assertTrue(score > 0)
        assertEquals(score, game.getHighScore())

        // overlay finds the replay clip on the stage by its frame key. Replay returns to READY
        // with the run distance back at 0.
        play.tapOn(game.overlay(DinoGame.KEY_JSON_REPLAY))
        assertEquals(GameStatus.READY, game.gameStatus)
        assertEquals(0f, dino.distance, 0f)
        play.tap(10f, 10f)
        play.playUntilOver()
        play.tapOn(game.overlay(DinoGame.KEY_JSON_MENU))
        assertTrue(play.activity.isFinishing)
    }

    @Test
    fun dinoJumpsAgainOnlyOnceLanded() {
        val play = PlayScreen("dino")
        val game = play.scene as DinoGame
        val dino = game.dino!!
        // The first tap only starts the run. The tap after the obstacles are cleared is the jump.
        play.tap(10f, 10f)
        // A run without obstacles, so that no landing ends it.
        game.obstacleDisplayGroup!!.apply { removeAllView(); objectPool.clear() }
        play.tap(10f, 10f)
        play.frames(5)
        // Five ticks into the jump, jumpValue has grown and the dino is above landY, since y grows
        // downward.
        val airborne = dino.jumpValue
        assertTrue(airborne > 0f && dino.y < dino.landY)
        // A tap in the air leaves jumpValue unchanged, so there is no double jump.
        play.tap(10f, 10f)
        assertEquals(airborne, dino.jumpValue, 0f)
        // Ticks until jumpValue reaches jumpLimit, with a bound of 200 ticks so the loop always
        // ends. At that point the dino stands on landY.
        repeat(200) { if (dino.jumpValue < dino.jumpLimit) play.frames(1) }
        assertEquals(dino.landY.toFloat(), dino.y, 0f)
        // Once landed, a tap is taken again and jumpValue starts over from 0.
        play.tap(10f, 10f)
        assertEquals(0f, dino.jumpValue, 0f)
    }

    @Test
    fun eachGameShowsItsHighScoreOnItsNextStart() {
        // Each game saves 42 on one screen and must show it on a fresh screen. tzfe pads it to
        // eight digits, the other two games to six. u_car shows it in highScoreView rather than
        // the view from getHighNumberView.
        for ((game, shown) in listOf("tzfe" to "00000042", "u_car" to "000042", "dino" to "000042")) {
            PlayScreen(game).scene.saveHighScore(42)
            val play = PlayScreen(game)
            play.frames(1)
            val high = (play.scene as? UpCarGame)?.highScoreView ?: play.scene.getHighNumberView()!!
            assertEquals(game, shown, high.shown())
        }
        // A score below zero shows its digits; the minus sign has no frame.
        val tzfe = PlayScreen("tzfe").scene
        // shown joins the frames of the digit clips. For -42 that gives seven digits, one fewer
        // than the eight shown for 42 above.
        tzfe.updateScore(-42)
        assertEquals("0000042", tzfe.getScoreNumberView()!!.shown())
    }

    @Test
    fun aSceneStagedForAViewFitsInsideIt() {
        // The scene is built without an activity. onDraw with a 1080 by 1920 bitmap canvas is what
        // sets gameRectInGlobal.
        val game = TzfeGame(RuntimeEnvironment.getApplication())
        game.initStage(1080, 1920, GameScene.ScreenType.CENTER_INSIDE)
        game.onDraw(CanvasDrawer(Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))))
        val area = game.gameRectInGlobal!!
        assertTrue("$area", RectF(0f, 0f, 1080f, 1920f).contains(area))
        // CENTER_INSIDE keeps the game rect inside the screen. Width is the side that fills here,
        // so the rect is 1080 wide, give or take a pixel.
        assertEquals(1080f, area.width(), 1f)
    }

    @Test
    fun aNewSheetReachesPooledClipsAndEveryDrawableFrame() {
        val game = PlayScreen("dino").scene as DinoGame
        val sheet = SheetController.createDefaultGameSheetData(RuntimeEnvironment.getApplication(), "dino")
        // Applying a new sheet must reach the clips already in the land group, and each clip's
        // image must be one of the new land frames, compared by identity.
        game.applyGameSheetData(sheet)
        val land = sheet.getSheetData(DinoGame.KEY_JSON_LAND)!!
        assertTrue(game.landDisplayGroup!!.children.all { clip -> land.any { it === (clip as FrameClip).image } })

        val drawable = game.createGameFrameDrawable(DinoGame.KEY_JSON_DINO)
        val dinoFrames = sheet.getSheetData(DinoGame.KEY_JSON_DINO)!!
        // getImage clamps its index: 99 gives the last frame and -1 gives the first.
        assertSame(dinoFrames.last(), drawable.getImage(99))
        assertSame(dinoFrames.first(), drawable.getImage(-1))
        // Setting key swaps frameImages to that key's frame list from the applied sheet, the same
        // list object.
        drawable.key = DinoGame.KEY_JSON_LAND
        assertSame(land, drawable.frameImages)
    }

    private fun PlayScreen.tapOn(view: ImageClip) {
        // Taps the centre of the clip's hit area in screen coordinates, so the tap lands where the
        // clip is drawn.
        val area: Rect = view.hitAreaInGlobal!!
        tap(area.exactCenterX(), area.exactCenterY())
    }

    private fun DinoGame.overlay(key: String) =
        stage.viewGroupList.single { ((it as? ImageClip)?.drawable as? GameFrameDrawable)?.key == key } as ImageClip

    /** A board whose new tiles are counted, not placed. */
    private class QuietTzfe : TzfeGame(RuntimeEnvironment.getApplication()) {
        var spawned = 0
        override fun randomTile() {
            spawned++
        }
    }

    private fun quietTzfe(vararg rows: String) = QuietTzfe().also {
        // initStage places the start tiles through randomTile, so the count is reset to 0 and only
        // swipes are counted. setBoard then clears those tiles.
        it.initStage()
        it.spawned = 0
        it.setBoard(*rows)
    }

    private fun TzfeGame.swipe(dx: Float, dy: Float, ticks: Int = 30) {
        // The touch goes straight to the scene's onTouch with no view, from (100, 200) to (100 +
        // dx, 200 + dy). The 16 ms ticks that follow let the move animation settle before board
        // reads positions.
        onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 200f, 0))
        onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100f + dx, 200f + dy, 0))
        repeat(ticks) { onUpdate(16) }
    }

    /** Rows of tile values, "." for an empty cell. */
    private fun TzfeGame.setBoard(vararg rows: String) {
        // Clears every tile first, including the ones placed by initStage.
        tilesDisplayGroup.removeAllView()
        rows.forEachIndexed { y, row ->
            row.split(" ").forEachIndexed { x, value ->
                if (value != ".") {
                    // Stores a value as tileNum, the power of two minus one: 2 gives 0, 4 gives 1,
                    // 8 gives 2. board turns it back with 2 shl tileNum. Cells are numbered x by
                    // column and y by row.
                    addTile(Point(x, y), createTileView().also { it.tileNum = Integer.numberOfTrailingZeros(value.toInt()) - 1 }, false)
                }
            }
        }
    }

    /** The tile values shown, by cell. */
    private fun TzfeGame.board() = tilesDisplayGroup.viewGroupList.associate { tile ->
        Point((tile.x / offsetTilePoint.x).roundToInt(), (tile.y / offsetTilePoint.y).roundToInt()) to (2 shl (tile as TzfeTile).tileNum)
    }
}
