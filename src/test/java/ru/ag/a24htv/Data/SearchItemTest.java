/*
 * Checks that SearchItem takes its fields from the "video" object when there is one and otherwise
 * from "program", recording which in type, and that it throws JSONException when neither is
 * present.
 */
package ru.ag.a24htv.Data;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchItemTest {

    @Test
    public void readsAVideoOrElseAProgram() throws Exception {
        // Both keys are present and the video wins, so the program's id 9 is ignored.
        SearchItem video = new SearchItem(new JSONObject("{\"video\":{\"id\":3,\"title\":\"Детектив\",\"source\":{\"title\":\"Амедиатека\"},"
                + "\"img\":[{\"src\":\"v.png\"}]},\"program\":{\"id\":9}}"));
        assertEquals("video", video.type);
        assertEquals(3, video.id);
        assertEquals("Амедиатека", video.source_title);
        assertEquals("v.png", video.img.get(0).src);

        // A null video counts as absent, and a program item gets an empty source_title.
        SearchItem program = new SearchItem(new JSONObject("{\"video\":null,\"program\":{\"id\":9,\"title\":\"Новости\"}}"));
        assertEquals("program", program.type);
        assertEquals(9, program.id);
        assertEquals("", program.source_title);
    }

    @Test(expected = JSONException.class)
    public void throwsWithoutVideoOrProgram() throws Exception {
        // An empty object has neither key, so the constructor must throw.
        new SearchItem(new JSONObject("{}"));
    }
}
