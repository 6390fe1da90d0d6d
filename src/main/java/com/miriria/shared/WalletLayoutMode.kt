/*
 * Three layout sizes that walletLayoutMode picks from the screen width.
 */
package com.miriria.shared

enum class WalletLayoutMode { PHONE, TABLET, DESKTOP }
