/*
 * Holds a graph's coordinate system as an insertion-ordered, string-keyed map that can travel in a
 * Parcel. writeToParcel writes the map, and CREATOR rebuilds a fresh instance through the private
 * constructor, which reads the map back.
 */
package com.jalvofen.panda.ui.detail

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * 图形的坐标系：按流中的 JSON 原样保存（键到值），序列化回 JSON 后交给绘图页。
 */
@Keep
class CoordSystem() : LinkedHashMap<String, Any?>(), Parcelable {

    /**
     * readMap fills this instance directly, and the cast lets it accept the String-keyed map.
     */
    private constructor(parcel: Parcel) : this() {
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        parcel.readMap(this as MutableMap<Any?, Any?>, CoordSystem::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeMap(this)

    override fun describeContents(): Int = 0

    /**
     * from turns each key into a string with toString; input that is not a map yields an empty
     * map.
     */
    companion object {
        /** The coordSystem object as Gson parsed it (a map), or an empty one. */
        fun from(raw: Any?): CoordSystem = CoordSystem().apply {
            (raw as? Map<*, *>)?.forEach { (key, value) -> put(key.toString(), value) }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<CoordSystem> {
            override fun createFromParcel(parcel: Parcel) = CoordSystem(parcel)
            override fun newArray(size: Int) = arrayOfNulls<CoordSystem>(size)
        }
    }
}
