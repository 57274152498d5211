package io.cloudx.sdk

/** Something holding resources until [destroy] is called. */
interface CloudXDestroyable {
    fun destroy()
}
