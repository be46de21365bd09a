/*
 * Room row for one modifier, keyed by productId, groupId and modifierId together, so one
 * modifierId can recur under other groups or products.
 */
package com.galmevio.shifu.data.room.entities

import androidx.room.Entity

@Entity(tableName = "modifiers", primaryKeys = ["productId", "groupId", "modifierId"])
class ModifierEntity {
    var modifierId: String = ""
    var productId: String = ""
    var groupId: String = ""
    var name: String = ""
    var maxAmount: Int = 0
    var minAmount: Int = 0
    var price: Double = 0.0
}
