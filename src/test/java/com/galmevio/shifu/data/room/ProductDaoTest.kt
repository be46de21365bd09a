/*
 * Tests the product DAO against the Room database from the app component. Products inserted with
 * direct modifiers, modifier groups, both or neither come back with both lists rebuilt. Inserting
 * an existing id replaces its groups. deleteAll returns the number of products removed and leaves
 * the table empty. Each DAO call runs through offMainThread, and blockingGet waits for each step
 * before the next.
 */
package com.galmevio.shifu.data.room

import com.galmevio.shifu.App
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.ProductGroupModifier
import com.galmevio.shifu.domain.model.shifu.ProductModifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ProductDaoTest {

    /** Room refuses queries on the main thread, so the DAO runs on another one. */
    private fun <T> offMainThread(block: () -> T): T {
        // A fresh single-thread executor per call. get() blocks until the block ends and rethrows
        // its failure wrapped in ExecutionException, and finally shuts the executor down either
        // way.
        val executor = Executors.newSingleThreadExecutor()
        try {
            return executor.submit(block).get()
        } finally {
            executor.shutdown()
        }
    }

    /**
     * Builds a Product; modifiers may be null for a product with only groups, and the vararg
     * groups become groupModifiers.
     */
    private fun product(id: String, modifiers: MutableList<ProductModifier>?, vararg groups: ProductGroupModifier) =
        Product().apply {
            this.id = id
            this.modifiers = modifiers
            groupModifiers = groups.toMutableList()
        }

    /**
     * A required single-choice group, min and max 1, of small at 0.0 and large at largePrice;
     * several products reuse the group id size, which the composite keys of the groups table
     * allow.
     */
    private fun size(largePrice: Double, groupName: String) = ProductGroupModifier("size", groupName, 1, 1, true,
        mutableListOf(ProductModifier("small", "Small", 1, 0, 0.0), ProductModifier("large", "Large", 1, 0, largePrice)))

    /**
     * Direct modifier lists for roll and pizza; extras is an optional group of up to 2 with an
     * empty modifier list.
     */
    private val sauces = mutableListOf(ProductModifier("soy", "Soy sauce", 3, 0, 5.0))
    private val extras = ProductGroupModifier("extras", "Extras", 0, 2, false, mutableListOf())
    private val cheese = mutableListOf(ProductModifier("cheese", "Cheese", 2, 0, 15.0))

    @Test
    fun cachedProductsComeBackWithTheirModifiers() {
        val dao = App.getComponent().appDatabase.productDao()
        val products = offMainThread {
            // Four cases: direct modifiers only, both kinds, a group with null direct modifiers,
            // and a group holding no modifiers.
            dao.insert(listOf(product("roll", sauces), product("pizza", cheese, size(30.0, "Size")),
                product("burger", null, size(40.0, "Size")), product("tea", null, extras))).blockingGet()
            dao.getAll().blockingGet()
        }.associateBy { it.id }

        assertEquals(setOf("roll", "pizza", "burger", "tea"), products.keys)
        // List equality works because ProductModifier is a data class compared by field values.
        assertEquals(sauces, products.getValue("roll").modifiers)
        // A product stored without groups comes back with an empty list, not null.
        assertTrue(products.getValue("roll").groupModifiers.isEmpty())
        assertEquals(cheese, products.getValue("pizza").modifiers)
        assertEquals(listOf(size(30.0, "Size")), products.getValue("pizza").groupModifiers)
        // The same group id under pizza at 30.0 and burger at 40.0 stays apart, so rows are
        // separated by product.
        assertEquals(listOf(size(40.0, "Size")), products.getValue("burger").groupModifiers)
        assertEquals(listOf(extras), products.getValue("tea").groupModifiers)
    }

    @Test
    fun insertAgainReplacesAndDeleteAllEmpties() {
        val dao = App.getComponent().appDatabase.productDao()
        offMainThread {
            dao.insert(listOf(product("roll", sauces), product("pizza", cheese, size(30.0, "Size")))).blockingGet()
            // Re-inserting pizza with a renamed group at 35.0 must replace the stored group, not
            // add a second one.
            dao.insert(listOf(product("pizza", cheese, size(35.0, "Portion")))).blockingGet()
        }
        // single() fails if pizza appears twice or not at all, so it also checks that the replace
        // left one row.
        val pizza = offMainThread { dao.getAll().blockingGet() }.single { it.id == "pizza" }
        assertEquals(listOf(size(35.0, "Portion")), pizza.groupModifiers)
        // Cheese is sent again and comes back once, not doubled.
        assertEquals(cheese, pizza.modifiers)

        // 2 products remain, roll and pizza, because the second pizza insert replaced a row
        // instead of adding one.
        assertEquals(2, offMainThread { dao.deleteAll().blockingGet() })
        assertTrue(offMainThread { dao.getAll().blockingGet() }.isEmpty())
    }
}
