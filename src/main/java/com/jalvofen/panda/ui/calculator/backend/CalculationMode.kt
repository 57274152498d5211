/*
 * Holds one Mode value that getValue reads and changeMode replaces.
 */
package com.jalvofen.panda.ui.calculator.backend

class CalculationMode(value: Mode) {
    private var mode: Mode = value;

    fun getValue(): Mode {
        return this.mode;
    }

    fun changeMode(newMode: Mode) {
        if (newMode !== this.mode) {
            this.mode = newMode;
        }
    }
}
