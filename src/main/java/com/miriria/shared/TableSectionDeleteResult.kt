/*
 * Outcomes a table-section delete can report, from success to refusals.
 */
package com.miriria.shared

enum class TableSectionDeleteResult { DELETED, HAS_TABLES, DEFAULT_SECTION, NOT_FOUND }
