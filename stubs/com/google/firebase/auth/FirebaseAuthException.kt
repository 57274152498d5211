// Stand-in for Firebase Auth's (com.google.firebase.auth) FirebaseAuthException: a failure with Firebase's error code.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)
