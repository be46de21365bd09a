/*
 * Room database over the products, groups and modifiers tables that hands out the product DAO;
 * changing any entity's columns needs a version above 1 or a migration.
 */
package com.galmevio.shifu.data.room

import androidx.room.Database
import androidx.room.RoomDatabase
import com.galmevio.shifu.data.room.dao.ProductDao
import com.galmevio.shifu.data.room.entities.GroupEntity
import com.galmevio.shifu.data.room.entities.ModifierEntity
import com.galmevio.shifu.domain.model.shifu.Product

@Database(entities = [Product::class, GroupEntity::class, ModifierEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun productDao(): ProductDao
}
