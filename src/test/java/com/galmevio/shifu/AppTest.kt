/*
 * Robolectric test of startup. It checks that the running Application is App, that its component
 * supplies a preferences manager and one shared fragment factory, and that MainActivity started
 * with the launcher intent stays open.
 */
package com.galmevio.shifu

import com.galmevio.shifu.view.activity.impl.MainActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun startBuildsComponentAndOpensLauncher() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        val component = App.getComponent()
        assertNotNull(component.preferencesManager)
        // Two getter calls returning the same object show the factory is scoped to the component.
        assertSame(component.fragmentFactory, component.fragmentFactory)

        // The !! fails the test when the manifest declares no launcher activity; only the intent's
        // contents are used, since MainActivity is named explicitly.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertTrue(!activity.isFinishing)
    }
}
