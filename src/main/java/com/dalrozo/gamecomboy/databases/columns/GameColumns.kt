/*
 * Holds one game row's values as nullable fields, and the companion constants give the column name
 * string that matches each field.
 */
package com.dalrozo.gamecomboy.databases.columns

class GameColumns {
    var idx:Int? = 0
    var game_key:String? = ""
    var image_name:String? = ""
    var update_date_str:String? = ""
    var forked_from:Int? = 0

    companion object {
        const val IDX = "idx"
        const val GAME_KEY = "game_key"
        const val IMAGE_NAME = "image_name"
        const val UPDATE_DATE_STR = "update_date_str"
        const val FORKED_FROM = "forked_from"
    }
}
