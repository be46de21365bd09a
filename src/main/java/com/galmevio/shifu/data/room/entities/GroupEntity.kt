/*
 * Room row for one modifier group of a product, keyed by the pair of productId and modifierId, so
 * the same modifierId can appear under different products.
 */
package com.galmevio.shifu.data.room.entities

import androidx.room.Entity

@Entity(tableName = "groups", primaryKeys = ["productId", "modifierId"])
class GroupEntity {
    var modifierId: String = ""
    var productId: String = ""
    var name: String = ""
    var maxAmount: Int = 0
    var minAmount: Int = 0
    var required: Boolean = false
}
