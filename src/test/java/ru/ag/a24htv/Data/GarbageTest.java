/*
 * Unit tests for the static helpers in Garbage: splitting and searching packet lists, looking up
 * video filters by id at lower levels, formatting durations and clock times, and saving and
 * loading the device id. Robolectric provides the Android JSON classes and the application
 * context. Several tests write the shared static fields that the helpers read before calling them.
 */
package ru.ag.a24htv.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GarbageTest {

    /**
     * Parses a JSON array into Packet objects, one per element and in the same order.
     */
    private static ArrayList<Packet> packets(String json) throws Exception {
        ArrayList<Packet> list = new ArrayList<>();
        JSONArray arr = new JSONArray(json);
        for (int i = 0; i < arr.length(); i++) list.add(new Packet(arr.getJSONObject(i)));
        return list;
    }

    @Test
    public void packetHelpersSplitSearchAndFindVideoSources() throws Exception {
        ArrayList<Packet> all = packets("[{\"id\":1,\"base\":true,\"available\":[{\"id\":6,\"videos\":[{\"id\":3}]}]},"
                + "{\"id\":2},{\"id\":3,\"base\":true,\"videos\":[{\"id\":3},{\"id\":1}]},{\"id\":4,\"videos\":[{\"id\":3}]}]");
        // Packets 1 and 3 are marked base, so they are the two tariffs, in list order.
        assertEquals(2, Garbage.tariffsOnly(all).size());
        assertEquals(3, Garbage.tariffsOnly(all).get(1).id);
        assertEquals(2, Garbage.packetsOnly(all).get(0).id);
        assertSame(all.get(3), Garbage.searchPacket(4, all));
        // Packet 6 exists only inside packet 1's available list, so a top-level search does not
        // find it.
        assertNull(Garbage.searchPacket(6, all));

        // hasAmediateka reads the static packet list, so the list is set first.
        Garbage.packets = all;
        ArrayList<Packet> holding = Garbage.hasAmediateka(3);
        // Video 3 is held by packet 6 (nested in packet 1), packet 3 and packet 4, in that order.
        assertEquals(3, holding.size());
        assertEquals(6, holding.get(0).id);
        assertEquals(3, holding.get(1).id);
        assertEquals(4, holding.get(2).id);
        assertEquals(0, Garbage.hasAmediateka(99).size());
    }

    @Test
    public void videoFilterLookupsSearchTheLowerLevels() throws Exception {
        Garbage.videoFilters = new ArrayList<>();
        JSONArray arr = new JSONArray("[{\"id\":1,\"template\":\"default\",\"filters\":[{\"id\":11,\"filters\":[]}]},"
                + "{\"id\":2,\"template\":\"subfilter\",\"filters\":[{\"id\":21,\"filters\":[{\"id\":211}]}]}]");
        for (int i = 0; i < arr.length(); i++) Garbage.videoFilters.add(new VideoFilter(arr.getJSONObject(i)));
        // Sub-filter 211, two levels down, gives the template of its top-level filter 2.
        assertEquals("subfilter", Garbage.firstLevelTemplate(211));
        assertEquals("default", Garbage.firstLevelTemplate(11));
        // Id 2 is a top-level filter itself, and the lookup gives an empty string for it.
        assertEquals("", Garbage.firstLevelTemplate(2));
        // Sub-filter 21 belongs to the second top-level filter, index 1; a top-level id gives -1.
        assertEquals(1, Garbage.firstLevelPosition(21));
        assertEquals(-1, Garbage.firstLevelPosition(1));
        assertEquals(211, Garbage.searchVideoSubfilter(211).id);
        assertNull(Garbage.searchVideoSubfilter(2));
    }

    @Test
    public void timeTextsArePaddedAndLabelled() {
        Garbage.minutes = "минут";
        Garbage.hour = "час";
        Garbage.hours = "часов";
        // 959999 ms divided by 60000 is 15 whole minutes; the remaining seconds are dropped.
        assertEquals("15 минут", Garbage.millisecondsToTimer(959999));
        assertEquals("1 час", Garbage.millisecondsToTimer(3600000));
        assertEquals("8 часов", Garbage.millisecondsToTimer(480 * 60000));
        // A 45-minute duration gives an empty string.
        assertEquals("", Garbage.millisecondsToTimer(45 * 60000));

        Calendar calendar = Calendar.getInstance();
        // The calendar uses the local time zone, so the formatted clock reads back 07:05:09 on any
        // machine.
        calendar.set(2024, Calendar.MARCH, 3, 7, 5, 9);
        int secs = (int) (calendar.getTimeInMillis() / 1000);
        assertEquals("07:05:09", Garbage.secondsToTimestr(secs));
        assertEquals("07:05", Garbage.secondsToTimestrNoSeconds(secs));
    }

    @Test
    public void deviceIdSurvivesSaveAndLoad() {
        Garbage.deviceId = "device-42";
        Garbage.saveDeviceId(RuntimeEnvironment.getApplication());
        // Clearing the field before loading proves the value comes back from storage and is not
        // left in memory.
        Garbage.deviceId = "";
        Garbage.loadDeviceId(RuntimeEnvironment.getApplication());
        assertEquals("device-42", Garbage.deviceId);
    }
}
