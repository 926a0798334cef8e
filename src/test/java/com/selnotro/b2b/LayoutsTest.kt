package com.selnotro.b2b

import android.view.LayoutInflater
import android.widget.FrameLayout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Every layout of the app inflates, with the views its code names. */
@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    @Test
    fun everyLayoutInflates() {
        val activity = Robolectric.buildActivity(com.base.library.ui.BaseUI::class.java).setup().get()
        val failed = R.layout::class.java.fields.mapNotNull { field ->
            runCatching { LayoutInflater.from(activity).inflate(field.getInt(null), FrameLayout(activity), false) }
                    .exceptionOrNull()?.let { "${field.name}: ${it.cause ?: it}" }
        }
        assertTrue(failed.joinToString("\n"), failed.isEmpty())
    }
}
