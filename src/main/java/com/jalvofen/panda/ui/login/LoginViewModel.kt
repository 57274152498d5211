package com.jalvofen.panda.ui.login

import com.google.firebase.auth.FirebaseAuth

/**
 * The shared FirebaseAuth instance is fetched on first access, not when this file's class loads.
 */
val firebaseAuth: FirebaseAuth by lazy { FirebaseAuth.getInstance() }
