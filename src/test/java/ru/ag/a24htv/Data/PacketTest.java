/*
 * Checks how Packet reads a JSON packet: its price string, its nested channel, video and
 * available-packet lists, and the content flags it derives from its name and its video titles.
 * Each test builds a Packet straight from a literal JSONObject, so no server or shared state is
 * involved.
 */
package ru.ag.a24htv.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {

    @Test
    public void priceDropsOnlyAZeroFraction() throws Exception {
        // Only an all-zero fraction is cut: "150.00" becomes "150", while "150.50" keeps its
        // digits and a whole number passes unchanged.
        assertEquals("150", new Packet(new JSONObject("{\"price\":\"150.00\"}")).price);
        assertEquals("150.50", new Packet(new JSONObject("{\"price\":\"150.50\"}")).price);
        assertEquals("150", new Packet(new JSONObject("{\"price\":\"150\"}")).price);
        // A JSON null price is expected as an empty string, not null.
        assertEquals("", new Packet(new JSONObject("{\"price\":null}")).price);
    }

    @Test
    public void nestedAvailablePacketsAreFullPackets() throws Exception {
        Packet packet = new Packet(new JSONObject("{\"id\":1,\"channels\":[{\"id\":5}],"
                + "\"available\":[{\"id\":2,\"videos\":[{\"id\":3,\"title\":\"MEGOGO\"}],\"available\":[{\"id\":4}]}]}"));
        assertEquals(5, packet.channels.get(0).id);
        // The top packet has no "videos" key, so its list is expected empty rather than null, as
        // is the innermost packet's available list.
        assertTrue(packet.videos.isEmpty());
        assertEquals(2, packet.availables.get(0).id);
        assertEquals(3, packet.availables.get(0).videos.get(0).id);
        assertEquals(4, packet.availables.get(0).availables.get(0).id);
        assertTrue(packet.availables.get(0).availables.get(0).availables.isEmpty());
    }

    @Test
    public void contentFlagsMatchNameOrVideoTitleIgnoringCase() throws Exception {
        Packet byName = new Packet(new JSONObject("{\"name\":\"Пакет АМЕДИАТЕКА\"}"));
        assertTrue(byName.hasAmediateka());
        assertFalse(byName.hasCtPrem());
        // The name matches no flag here, so both true flags must come from the video titles.
        Packet byVideo = new Packet(new JSONObject("{\"name\":\"Кино\",\"videos\":[{\"title\":\"Премьера\"},{\"title\":\"Megogo\"}]}"));
        assertFalse(byVideo.hasAmediateka());
        assertTrue(byVideo.hasCtPrem());
        assertTrue(byVideo.hasMegogo());
    }
}
