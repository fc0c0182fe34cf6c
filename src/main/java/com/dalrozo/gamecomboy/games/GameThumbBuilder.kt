/*
 * Builds scenes exactly like GameSceneBuilder, except the scene comes from
 * GameManager.createGameThumb.
 */
package com.dalrozo.gamecomboy.games

import android.content.Context

class GameThumbBuilder(context: Context, gameKey: String): GameSceneBuilder(context, gameKey) {

    override fun getGameKeyToScene(gameKey: String): GameScene? {
        return GameManager.createGameThumb(context, gameKey)
    }

}
