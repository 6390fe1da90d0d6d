package com.miriria.shared

/**
 * A no-argument click handler that passes its bound combo to onPick.
 */
internal class ComboQuickAddPick(
    private val onPick: (ComboDefEntity) -> Unit,
    private val combo: ComboDefEntity,
) : () -> Unit {
    override fun invoke() {
        onPick(combo)
    }
}
