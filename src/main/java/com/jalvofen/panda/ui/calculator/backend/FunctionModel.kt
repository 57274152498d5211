/*
 * Stores an expression string and reparses it with LaTexParser on every update, keeping the parsed
 * result privately.
 */
package com.jalvofen.panda.ui.calculator.backend

class FunctionModel {

    private var expression: String = "";
    private var parsed: Any? = null;

    fun updateExpression(exp: String) {
        this.expression = exp;
        // Parsing runs on each update and replaces the earlier result.
        this.parsed = LaTexParser(this.expression).parse();
    }

    fun plot() {

    }

    fun solve(): Number {
        return calc(1); // Todo: Incomplete

    }

    fun calc(input: Number): Number {
        return 0; // Todo: Incomplete
    }

    fun derivative() {

    }

    fun integral() {

    }
}
