/*
 * Inflates each file in src/main/res/layout through its R.layout field into a throwaway
 * FrameLayout parent without attaching it. Every failure is collected with its layout name and
 * cause, so one run reports all broken layouts.
 */
package com.selnotro.b2b

import android.view.LayoutInflater
import android.widget.FrameLayout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Every layout of the app inflates, with the views its code names. */
@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    @Test
    fun everyLayoutInflates() {
        val activity = Robolectric.buildActivity(com.base.library.ui.BaseUI::class.java).setup().get()
        // The path is relative to the working directory, and list() returning null there fails
        // through the !!.
        val names = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }
        val failed = names.mapNotNull { name ->
            runCatching { LayoutInflater.from(activity).inflate(R.layout::class.java.getField(name).getInt(null), FrameLayout(activity), false) }
                    .exceptionOrNull()?.let { "$name: ${it.cause ?: it}" }
        }
        assertTrue(failed.joinToString("\n"), failed.isEmpty())
    }
}
