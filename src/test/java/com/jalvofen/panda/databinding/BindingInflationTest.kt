/*
 * Checks, under Robolectric, that each generated binding class listed in the generated sources
 * folder can inflate its layout, and that data-binding classes can be found again from their root
 * view through DataBindingUtil. The test reads the binding names from that folder, loads each
 * class by reflection and tries its static inflate methods in turn. A name fails when no attempt
 * gives a binding, or when a non-merge data binding is not registered on its root. The companion
 * starts the shared StandInBackend once, before any test runs.
 */
package com.jalvofen.panda.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.viewbinding.ViewBinding
import com.jalvofen.panda.standin.backend.StandInBackend
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Every binding class inflates its layout; data-binding layouts go through the app's mapper. */
@RunWith(RobolectricTestRunner::class)
class BindingInflationTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            // Called only so the shared backend is running before the activity is built; the
            // returned instance is not kept.
            StandInBackend.shared()
        }
    }

    @Test
    fun everyBindingInflatesItsLayout() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val inflater = LayoutInflater.from(activity)
        val parent = FrameLayout(activity)
        // The path is relative to the working directory, and list() returns null when the folder
        // is missing, so the !! fails the test then. For example, ActivityMainBinding.java becomes
        // the name ActivityMainBinding.
        val names = File("target/src-main/com/jalvofen/panda/databinding").list()!!
            .filter { it.endsWith("Binding.java") }.map { it.removeSuffix(".java") }.sorted()
        val failed = names.filter { name ->
            val type = Class.forName("com.jalvofen.panda.databinding.$name")
            var merged = false
            // <merge> layouts inflate only into a parent.
            val binding = runCatching {
                // First attempt: the three-argument inflate into the shared parent, with
                // attachToParent false.
                type.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                    .invoke(null, inflater, parent, false) as ViewBinding
            }.recoverCatching {
                // Any failure of the first attempt marks the class as merged, which skips the
                // data-binding root check below for it.
                merged = true
                runCatching {
                    // Second attempt attaches to a fresh FrameLayout. If that also throws, the
                    // two-argument inflate is tried, and if every attempt fails, getOrNull gives
                    // null.
                    type.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                        .invoke(null, inflater, FrameLayout(activity), true) as ViewBinding
                }.getOrElse {
                    type.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java)
                        .invoke(null, inflater, FrameLayout(activity)) as ViewBinding
                }
            }.getOrNull()
            // A name fails on a null binding, or when a non-merged ViewDataBinding cannot be
            // looked up again from its root view.
            binding == null || (!merged && binding is ViewDataBinding && DataBindingUtil.getBinding<ViewDataBinding>(binding.root) == null)
        }
        assertEquals(emptyList<String>(), failed)
        // Also inflates activity_main through DataBindingUtil directly, which only works when the
        // app's mapper knows that layout.
        assertNotNull(DataBindingUtil.inflate<ViewDataBinding>(inflater, com.jalvofen.panda.R.layout.activity_main, parent, false))
    }
}
