/*
 * One selectable modifier with its price and limits. Note that maxAmount comes before minAmount
 * here, unlike in ProductGroupModifier. The secondary constructor copies a ModifierEntity and
 * drops its product and group ids.
 */
package com.galmevio.shifu.domain.model.shifu

import com.galmevio.shifu.data.room.entities.ModifierEntity

data class ProductModifier(
    var modifierId: String,
    var name: String,
    var maxAmount: Int,
    var minAmount: Int,
    var price: Double
) {
    constructor(entity: ModifierEntity) :
            this(entity.modifierId, entity.name, entity.maxAmount, entity.minAmount, entity.price)
}
