/*
 * Builds a GET request for the package catalog under the environment's solvingApiBase URL.
 */
package com.jalvofen.panda.ui.examprep

import com.google.gson.JsonObject

import okhttp3.Request

fun buildExamPrepCatalogRequest(environment: JsonObject): Request {
    return Request.Builder()
        .url("${environment["solvingApiBase"].asString}/ep/packages/catalog")
        .build()
}
