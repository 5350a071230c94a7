/*
 * Data holder for nullable client settings. Its toString labels forceCacheFirst as
 * isForceCacheFirst.
 */
package com.obnodex.android.api

data class RestClientParams(val baseUrl: String?, val maxStale: Long?, val forceCacheFirst: Boolean?) {

    override fun toString(): String {
        return "RestClientParams(baseUrl=$baseUrl, maxStale=$maxStale, isForceCacheFirst=$forceCacheFirst)"
    }
}
