/*
 * Provides static random helpers: one returns a uniform index below a bound, and a weighted pick
 * builds on it.
 */
package com.dalrozo.gamecomboy.games.game_utils

class GameUtil {

    companion object {
        /**
         * Returns 0 to length-1, because Math.random is in [0,1) and toInt truncates.
         */
        fun random(length:Int):Int{
            return (Math.random()*length).toInt()
        }
        // Picks an index with probability proportional to its weight in chanceList
        fun random(chanceList: Array<Int>):Int{
            var total = 0
            for (chance:Int in chanceList){
                total += chance
            }
            var random = random(total)
            // Example: weights [1,3] give a total of 4; a draw of 2 becomes 1 at idx 0 and goes
            // negative at idx 1.
            for ((idx, chance) in chanceList.withIndex()){
                random -= chance
                if(random < 0){
                    return idx
                }
            }
            // This is reached when the list is empty or all weights are zero.
            return 0
        }
    }

}
