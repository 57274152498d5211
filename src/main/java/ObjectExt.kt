/*
 * Converts an object to an ordered map of property name to value through Kotlin reflection,
 * optionally dropping nulls, and serializes any value to JSON with Gson.
 */
import com.google.gson.Gson
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties

inline fun <reified T : Any> T.asMap(): Map<String, Any?> {
    val orderParams = LinkedHashMap<String, KProperty1<T, *>>()
    // Properties come from the compile-time type T, so a subclass seen as its supertype yields
    // only the supertype's properties.
    T::class.memberProperties.forEach {
        orderParams[it.name] = it
    }
    val returnMap = LinkedHashMap<String, Any?>()
    orderParams.keys.forEach {
        returnMap[it] = orderParams[it]?.get(this)
    }
    return returnMap
}

inline fun <reified T : Any> T.asMapValueNotNull(): Map<String, Any> {
    val orderParams = LinkedHashMap<String, KProperty1<T, *>>()
    T::class.memberProperties.forEach {
        orderParams[it.name] = it
    }
    // Each getter runs here and again when copying below.
    val removeNullMaps = orderParams.filter { item -> item.value.get(this) != null}
    val returnMap = LinkedHashMap<String, Any>()
    removeNullMaps.forEach { item ->
        returnMap[item.key] = item.value.get(this)!!
    }
    return returnMap
}

fun <T> T.toJson(): String {
    // Builds a new default Gson per call, which leaves out null fields.
    return Gson().toJson(this)
}
