/*
 * Gives GameFactory a sampleSize of 1; its companion instance is initialized from
 * GameFactory.instance.
 */
package com.dalrozo.gamecomboy.games

class GameThumbFactory : GameFactory() {
    override var sampleSize = 1

    companion object {
        var instance: GameFactory = GameFactory.instance
    }
}
