/*
 * Gson type token used to deserialize JSON into a List<String>.
 */
package com.jalvofen.panda.ui.detail.v9

import com.google.gson.reflect.TypeToken

class ParseMultiPhotoUrlsTypeToken : TypeToken<List<String>>()
