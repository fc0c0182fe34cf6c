/*
 * Builds the scene for the current game key from its current sheet. On later layouts a scene that
 * has already left INITIALIZE is only refitted to the new size, so game state survives re-layout.
 */
package com.dalrozo.gamecomboy

import com.dalrozo.gamecomboy.games.GameScene
import com.dalrozo.gamecomboy.games.GameSceneBuilder
import com.dalrozo.gamecomboy.sheet_datas.SheetController

class DinoActivity : BaseGamePlayActivity() {
    override fun createGameScene(): GameScene? {
        return GameSceneBuilder(this, gameKey)
            .gameSheet(SheetController.currentGameSheet(this, gameKey))
            .build()
    }

    override fun initStage(gameScene: GameScene, width: Int, height: Int) {
        if (gameScene.gameStatus == GameScene.GameStatus.INITIALIZE) {
            super.initStage(gameScene, width, height)
        } else {
            gameScene.insideScreen(width, height)
        }
    }
}
