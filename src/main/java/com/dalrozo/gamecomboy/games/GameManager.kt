/*
 * Maps game keys to scene objects: gameList holds the keys, createGameScene builds the playable
 * scene for a key, and createGameThumb builds a thumbnail scene.
 */
package com.dalrozo.gamecomboy.games

import android.content.Context
import com.dalrozo.gamecomboy.games.t_dino.DinoGame
import com.dalrozo.gamecomboy.games.t_dino.DinoThumb
import com.dalrozo.gamecomboy.games.tzfe.TzfeGame
import com.dalrozo.gamecomboy.games.tzfe.TzfeThumb
import com.dalrozo.gamecomboy.games.u_car.UpCarGame

class GameManager {
    companion object {
        var gameList : Array<String> = arrayOf("tzfe", "u_car", "dino")

        fun createGameScene(context: Context, gameKey: String) : GameScene? {
            return when (gameKey) {
                "tzfe" -> TzfeGame(context)
                "u_car" -> UpCarGame(context)
                "dino" -> DinoGame(context)
                else -> null
            }
        }

        /**
         * Keys without a dedicated thumbnail, such as u_car, fall back to the full game scene;
         * unknown keys give null.
         */
        fun createGameThumb(context: Context, gameKey: String) : GameScene? {
            return when (gameKey) {
                "tzfe" -> TzfeThumb(context)
                "dino" -> DinoThumb(context)
                else -> createGameScene(context, gameKey)
            }
        }
    }
}
