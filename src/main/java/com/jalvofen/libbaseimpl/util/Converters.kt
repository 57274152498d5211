package com.jalvofen.libbaseimpl.util

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Room type converters: a List<String> column is stored as its JSON array text.
 */
class Converters {
    private val gson = Gson()

    @TypeConverter
    fun listToString(list: List<String>?): String? = list?.let(gson::toJson)

    @TypeConverter
    fun stringToList(value: String?): List<String>? =
        value?.let { gson.fromJson(it, object : TypeToken<List<String>>() {}.type) }
}
