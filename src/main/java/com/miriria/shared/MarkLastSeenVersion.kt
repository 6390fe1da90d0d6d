/*
 * Records a fixed version string under the lastSeenVersion app-meta key through the repository.
 */
package com.miriria.shared

suspend fun markLastSeenVersion(repository: PosRepository) = repository.setAppMeta("lastSeenVersion", "1.32.0")
