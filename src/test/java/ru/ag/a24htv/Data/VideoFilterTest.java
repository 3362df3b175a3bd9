/*
 * Checks how VideoFilter sets ct_flag from a filter's name and passes it down through nested
 * "filters" lists, each child taking its parent's flag.
 */
package ru.ag.a24htv.Data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoFilterTest {

    @Test
    public void childrenInheritTheParentsCtFlag() throws Exception {
        // The root's upper-case name sets the flag, and its child inherits it.
        VideoFilter flagged = new VideoFilter(new JSONObject("{\"name\":\"ПРЕМЬЕРА\",\"filters\":[{\"name\":\"Новинки\",\"filters\":[{\"name\":\"Ещё\"}]}]}"));
        assertTrue(flagged.ct_flag);
        assertTrue(flagged.filters.get(0).ct_flag);
        // A child passes on the flag its own name gave it, before its parent overwrote it
        assertFalse(flagged.filters.get(0).filters.get(0).ct_flag);
        // A leaf without a "filters" key keeps the list null, not empty.
        assertNull(flagged.filters.get(0).filters.get(0).filters);

        VideoFilter plain = new VideoFilter(new JSONObject("{\"name\":\"Фильмы\",\"filters\":[{\"name\":\"Премьера\"}]}"));
        // The unflagged parent's false replaces the flag the child's own name would give it.
        assertFalse(plain.filters.get(0).ct_flag);
    }
}
