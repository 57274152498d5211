/*
 * Wraps a value so that only the first reader gets it, and every later read returns null.
 */
package com.jalvofen.panda.data.model.bean

/**
 * 消息事件包装类
 * 用于防止LiveData中的事件重复触发
 */
class LiveDataEvent<T>(private val content: T) {

    private var hasBeenHandled = false

    /**
     * 获取未处理的事件内容，如果事件已被处理返回null
     */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            // Because this flag is set before returning, a second call finds the event already
            // handled.
            hasBeenHandled = true
            content
        }
    }
}
