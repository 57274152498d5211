/*
 * Enumerates ad load outcomes, each with a fixed integer value.
 */
package com.jalvofen.panda.app.ad

enum class AdStatus(val value:Int ){
    SUCCESS(0),
    FAIL(1),
    UNAVAILABLE(2),
    LOADING(3),
}
