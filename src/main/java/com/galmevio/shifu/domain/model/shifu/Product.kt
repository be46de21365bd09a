/*
 * Room entity for the products table that stores only id; Room skips modifiers and groupModifiers,
 * so neither list is persisted with this row.
 */
package com.galmevio.shifu.domain.model.shifu

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "products")
class Product {
    @PrimaryKey
    var id: String = ""

    @Ignore
    var modifiers: MutableList<ProductModifier>? = null

    @Ignore
    var groupModifiers: MutableList<ProductGroupModifier> = mutableListOf()
}
