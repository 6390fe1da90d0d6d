/*
 * Builds paths under the composeResources/com.miriria.shared prefix and either reads that
 * resource's bytes in a suspending call or returns its URI; the nested objects are empty
 * namespaces.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package com.miriria.shared

import java.net.URISyntaxException
import kotlin.jvm.Throws
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

object Res {
    suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/com.miriria.shared/$path")

    /**
     * Declared for Java callers, since getResourceUri can fail on a malformed path.
     */
    @Throws(URISyntaxException::class)
    fun getUri(path: String): String = getResourceUri("composeResources/com.miriria.shared/$path")

    object array

    object drawable

    object font

    object plurals

    object string
}
