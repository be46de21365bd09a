/*
 * Stores products in Room as flat product, group and modifier rows, then rebuilds the nested
 * Product objects on read. insert turns each product into one product row, a group row per
 * modifier group, and modifier rows tagged with their group's modifierId or with "-1" when they
 * belong to no group. getAll reads all three tables and joins them back by product id and group
 * id. Both run their queries when called, not on subscription, and wrap the finished result in
 * Single.just.
 */
package com.galmevio.shifu.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galmevio.shifu.data.room.entities.GroupEntity
import com.galmevio.shifu.data.room.entities.ModifierEntity
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.ProductGroupModifier
import com.galmevio.shifu.domain.model.shifu.ProductModifier
import io.reactivex.Single

@Dao
abstract class ProductDao {

    @Query("SELECT * FROM products")
    protected abstract fun getProducts(): List<Product>

    @Query("SELECT * FROM groups")
    protected abstract fun getGroups(): List<GroupEntity>

    @Query("SELECT * FROM modifiers")
    protected abstract fun getModifiers(): List<ModifierEntity>

    /**
     * Fills in the Product instances that Room returned in place. Groups whose productId matches
     * no product are dropped.
     */
    fun getAll(): Single<List<Product>> {
        val products = getProducts()
        val groups = getGroups()
        val groupsByProduct = groups.groupBy { it.productId }
        // Modifiers are keyed by groupId, which for grouped modifiers is the group's modifierId,
        // as written by insertSync; a group takes only its own product's modifiers, and a group
        // with none gets an empty list.
        val modifiers = getModifiers().groupBy { it.groupId }
        groupsByProduct.entries.forEach { productGroups ->
            products.find { it.id == productGroups.key }?.let { product ->
                product.groupModifiers.addAll(productGroups.value.map { group ->
                    ProductGroupModifier(group.modifierId, group.name, group.minAmount, group.maxAmount, group.required,
                            modifiers = modifiers[group.modifierId].orEmpty().filter { it.productId == group.productId }
                                    .map { ProductModifier(it) }.toMutableList())
                })
            }
        }
        // Modifiers outside of any group are stored under the default group id
        modifiers[DEFAULT_GROUP_MODIFIERS_ID]?.let {
            // For example, ungrouped modifiers A for p1, B for p1 and C for p2 give p1.modifiers =
            // [A, B] and p2.modifiers = [C]. Each assignment replaces the product's list.
            val modifiersByProduct = it.groupBy { modifier -> modifier.productId }
            modifiersByProduct.entries.forEach { productModifiers ->
                products.find { it.id == productModifiers.key }?.let { product ->
                    product.modifiers = ArrayList(productModifiers.value.map { modifier ->
                        ProductModifier(modifier)
                    })
                }
            }
        }

        return Single.just(products)
    }

    fun insert(products: List<Product>): Single<Boolean> {
        // insertSync runs on the calling thread before the Single exists, so a thrown exception
        // reaches the caller directly, not through onError.
        return Single.just(insertSync(products))
    }

    private fun insertSync(products: List<Product>): Boolean {
        products.forEach { product ->
            fun MutableList<ProductModifier>?.modifierEntities(groupId: String): MutableList<ModifierEntity> {
                return this?.map { modifier ->
                    ModifierEntity().apply {
                        this.modifierId = modifier.modifierId
                        productId = product.id
                        this.groupId = groupId
                        name = modifier.name
                        maxAmount = modifier.maxAmount
                        minAmount = modifier.minAmount
                        price = modifier.price
                    }
                }?.toMutableList() ?: mutableListOf()
            }

            val groups = arrayListOf<GroupEntity>()
            val modifiers = arrayListOf<ModifierEntity>()
            // Ungrouped modifiers get the "-1" key, which getAll uses to find them again.
            modifiers.addAll(product.modifiers.modifierEntities(DEFAULT_GROUP_MODIFIERS_ID))
            product.groupModifiers.forEach { modifierGroup ->
                GroupEntity().apply {
                    modifierId = modifierGroup.modifierId
                    productId = product.id
                    name = modifierGroup.name
                    maxAmount = modifierGroup.maxAmount
                    minAmount = modifierGroup.minAmount
                    required = modifierGroup.required
                    groups.add(this)
                }
                modifiers.addAll(modifierGroup.modifiers.modifierEntities(modifierGroup.modifierId))
            }
            // Nothing here deletes rows. Groups or modifiers from an earlier insert stay unless
            // REPLACE overwrites them on a conflict.
            insertProduct(product)
            insertGroups(groups)
            insertModifiers(modifiers)
        }
        // The result is always true. Failures can only surface as exceptions.
        return true
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertProduct(product: Product)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertGroups(groups: List<GroupEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertModifiers(modifiers: List<ModifierEntity>)

    /**
     * This query names only the products table.
     */
    @Query("DELETE FROM products")
    abstract fun deleteAll(): Single<Int>

    private companion object {
        // This sentinel groupId marks modifiers that belong to no group.
        const val DEFAULT_GROUP_MODIFIERS_ID = "-1"
    }
}
