/*
 * Holds a no-argument block and calls it directly when run is invoked.
 */
package com.jalvofen.panda.ui.main.aitutor

class AiTutorRunOnMain(private val block:()->Unit) {
    suspend fun run(){
        block()
    }
}
