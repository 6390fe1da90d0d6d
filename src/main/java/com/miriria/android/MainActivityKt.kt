/*
 * Declares the database file name as a private top-level constant.
 */
package com.miriria.android

private const val DATABASE_FILE_NAME = "restaurant-pos.db"
