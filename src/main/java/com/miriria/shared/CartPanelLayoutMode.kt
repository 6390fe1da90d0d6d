/*
 * Names the two ways the cart panel can be laid out.
 */
package com.miriria.shared

enum class CartPanelLayoutMode {
    FLOW,
    FIXED_FOOTER,
}
