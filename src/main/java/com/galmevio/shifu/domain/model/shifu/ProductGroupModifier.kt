/*
 * A product's modifier group with its limits and modifiers; data-class equality compares every
 * field, list included.
 */
package com.galmevio.shifu.domain.model.shifu

data class ProductGroupModifier(
    var modifierId: String,
    var name: String,
    var minAmount: Int,
    var maxAmount: Int,
    var required: Boolean,
    var modifiers: MutableList<ProductModifier>
)
