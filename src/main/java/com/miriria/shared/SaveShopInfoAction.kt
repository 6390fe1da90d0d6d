/*
 * Saves the shop name and phone through the repository and returns that call's result.
 */
package com.miriria.shared

suspend fun saveShopInfoAction(repository: PosRepository, shopName: String, shopPhone: String) = repository.saveShopInfo(shopName, shopPhone)
