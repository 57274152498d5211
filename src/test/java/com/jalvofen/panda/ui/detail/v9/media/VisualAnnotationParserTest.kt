/*
 * Parses a fixed array of five annotations with VisualAnnotationParser.parse, once for image 0 and
 * once for image 1. It also checks that null input, blank input and a lone object give an empty
 * list.
 */
package com.jalvofen.panda.ui.detail.v9.media

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The stored annotation JSON as the annotation page and the push banner read it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VisualAnnotationParserTest {

    /**
     * Only a1, which has no imageIndex and so counts as image 0, and b2, with imageIndex 1, are
     * complete. The blank id, the box without yMax and the entry without a box are all dropped.
     */
    private val json = """[
        {"id":"a1","boundingBox":{"xMin":0.1,"yMin":0.2,"xMax":0.5,"yMax":0.4},"referenceText":"x+1"},
        {"id":"b2","boundingBox":{"xMin":10,"yMin":20,"xMax":30,"yMax":40},"imageIndex":1},
        {"id":"","boundingBox":{"xMin":0,"yMin":0,"xMax":1,"yMax":1}},
        {"id":"c3","boundingBox":{"xMin":0,"yMin":0,"xMax":1}},
        {"id":"d4","referenceText":"no box"}
    ]"""

    @Test
    fun keepsCompleteEntriesOfTheRequestedImage() {
        val first = VisualAnnotationParser.parse(json, 0)
        assertEquals(listOf("a1"), first.map { it.id })
        // Coordinates are kept as read and converted to floats; 0.1 to 0.5 are not rescaled.
        assertEquals(VisualAnnotationBoundingBox(0.1f, 0.2f, 0.5f, 0.4f), first[0].boundingBox)
        assertEquals("x+1", first[0].referenceText)
        assertEquals(listOf("b2"), VisualAnnotationParser.parse(json, 1).map { it.id })
    }

    @Test
    fun blankOrBrokenJsonGivesNoAnnotations() {
        assertTrue(VisualAnnotationParser.parse(null, 0).isEmpty())
        assertTrue(VisualAnnotationParser.parse("  ", 0).isEmpty())
        // A single object instead of an array also gives an empty list.
        assertTrue(VisualAnnotationParser.parse("{\"id\":\"a1\"}", 0).isEmpty())
    }
}
