/*
 * Checks Program's JSON parsing and its createSchedule method. The first test expects null fields
 * to fall back to defaults and nested lists to keep their JSON order. The second feeds arrays of
 * airings to createSchedule, where each call replaces the schedule rather than adding to it.
 */
package ru.ag.a24htv.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    @Test
    public void parsingKeepsDefaultsForNullsAndListOrder() throws Exception {
        Program program = new Program(new JSONObject("{\"id\":7,\"title\":null,\"short\":\"Кратко\",\"age\":16,"
                + "\"genres\":[{\"id\":1,\"name\":\"Драма\"},{\"id\":2,\"name\":\"Комедия\"}],"
                + "\"img\":[{\"type\":\"cover\",\"src\":\"a.png\"}]}"));
        assertEquals(7, program.id);
        // A JSON null title becomes an empty string, and the "short" key is read into short_desc.
        assertEquals("", program.title);
        assertEquals("Кратко", program.short_desc);
        assertEquals("Комедия", program.genres.get(1).name);
        assertEquals("a.png", program.img.get(0).src);
        // Parsing alone leaves schedule null; only createSchedule fills it.
        assertNull(program.schedule);
    }

    @Test
    public void createScheduleReadsAiringsWithOptionalHistory() throws Exception {
        Program program = new Program();
        program.createSchedule(new JSONArray("[{\"id\":12,\"timestamp\":1000,\"duration\":3600,\"channel\":{\"id\":3}},"
                + "{\"id\":13,\"episode\":{\"id\":5,\"title\":\"Серия\",\"description\":\"\"},\"history\":{\"id\":\"9\",\"seconds\":0}}]"));
        // The airing id is a number in the JSON but is expected as a string.
        assertEquals("12", program.schedule.get(0).id);
        assertEquals(3, program.schedule.get(0).channel.id);
        // An airing without a "history" object gets -1, while a saved position of 0 stays 0, so
        // the two cases stay distinct.
        assertEquals(-1, program.schedule.get(0).history_pos);
        assertEquals(0, program.schedule.get(1).history_pos);
        assertEquals("Серия", program.schedule.get(1).episode_title);
        // An empty array must leave an empty schedule, not the two airings from the previous call.
        program.createSchedule(new JSONArray());
        assertEquals(0, program.schedule.size());
    }
}
