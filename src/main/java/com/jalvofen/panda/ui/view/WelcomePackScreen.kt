/*
 * Declares an empty class with no members or behavior.
 */
package com.jalvofen.panda.ui.view

class WelcomePackScreen
