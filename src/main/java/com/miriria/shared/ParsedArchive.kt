/*
 * Pairs a backup manifest with raw database bytes and optional license-state bytes.
 */
package com.miriria.shared

data class ParsedArchive(val manifest: BackupManifest, val databaseBytes: ByteArray, val licenseStateBytes: ByteArray? = null)
