/*
 * Unit tests for the VAST model parser and for merging an unwrapped wrapper into the ad it points
 * at. They run on the fixed XML strings INLINE and WRAPPER and on ads built from the Yandex SDK's
 * VideoAd classes. Each test parses with VAST.Companion.createFromXml or createFromVmap and checks
 * the resulting ads, pods, impressions, tracking maps, media files and extensions.
 */
package ru.valvoro.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yandex.mobile.ads.instream.model.MediaFile;
import com.yandex.mobile.ads.video.models.ad.VideoAd;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class VASTTest {
    /**
     * Holds the edge cases the parser must handle: impressions with surrounding spaces, a blank
     * one and one in CDATA. It also has a creative with no Linear, a typed and an untyped
     * extension, and two ads with sequence attributes written with sequence 2 before 1.
     */
    private static final String INLINE = "<VAST version=\"3.0\">"
            + "<Ad id=\"a1\"><InLine><AdSystem>Stub</AdSystem><AdTitle>Реклама</AdTitle><Description>Ролик</Description>"
            + "<Impression>  http://ads/imp1  </Impression><Impression>   </Impression><Impression><![CDATA[http://ads/imp2]]></Impression>"
            + "<Creatives><Creative id=\"1\"><Linear><Duration>00:00:10</Duration><TrackingEvents>"
            + "<Tracking event=\"start\">http://ads/start</Tracking></TrackingEvents>"
            + "<MediaFiles><MediaFile type=\"video/mp4\"> http://ads/spot.mp4 </MediaFile></MediaFiles></Linear></Creative>"
            + "<Creative><CompanionAds/></Creative></Creatives>"
            + "<Extensions><Extension type=\"skipTime\">00:05</Extension><Extension>untyped</Extension></Extensions>"
            + "</InLine></Ad>"
            + "<Ad id=\"p2\" sequence=\"2\"><InLine><AdTitle>Второй</AdTitle></InLine></Ad>"
            + "<Ad id=\"p1\" sequence=\"1\"><InLine><AdTitle>Первый</AdTitle></InLine></Ad>"
            + "</VAST>";

    /**
     * A version 2.0 wrapper whose VASTAdTagURI is in CDATA and which carries its own impression
     * and start and complete tracking.
     */
    private static final String WRAPPER = "<VAST version=\"2.0\"><Ad id=\"w\"><Wrapper><AdSystem>Net</AdSystem>"
            + "<VASTAdTagURI><![CDATA[http://ads/inline.xml]]></VASTAdTagURI>"
            + "<Impression>http://ads/wrapper-imp</Impression>"
            + "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"start\">http://ads/wrapper-start</Tracking>"
            + "<Tracking event=\"complete\">http://ads/wrapper-complete</Tracking></TrackingEvents></Linear></Creative></Creatives>"
            + "</Wrapper></Ad></VAST>";

    @Test
    public void parsesInLineAdsAndPods() throws Exception {
        // A comment before the root is passed over.
        VAST vast = VAST.Companion.createFromXml("<!-- ad server -->" + INLINE);

        // The version attribute is read as a number, so "3.0" compares as 3.0.
        assertEquals(3.0, vast.getVersion(), 0);
        // Ads with a sequence attribute go to pods, not ads, so only a1 is counted here.
        assertEquals(1, vast.getAds().size());
        Ad.InLine ad = (Ad.InLine) vast.getAds().get(0);
        assertEquals("a1", ad.getID());
        assertEquals("Stub", ad.getAdSystem());
        assertEquals("Реклама", ad.getAdTitle());
        assertEquals("Ролик", ad.getDescription());
        // Three Impression tags give two URLs: spaces are trimmed, the blank one is dropped and
        // the CDATA text is kept.
        assertEquals(Arrays.asList("http://ads/imp1", "http://ads/imp2"), ad.getImpression());
        // The creative holding only CompanionAds is not kept, so the one Linear creative remains.
        assertEquals(1, ad.getCreatives().size());
        Creative.Linear linear = (Creative.Linear) ad.getCreatives().get(0);
        // The media file URL is trimmed like the impressions.
        assertEquals(Collections.singletonList("http://ads/spot.mp4"), linear.getMediaFiles());
        assertEquals(Collections.singletonList("http://ads/start"), linear.getTrackingEvents().get("start"));
        // The untyped extension is dropped and only the skipTime one is kept.
        assertEquals(1, ad.getExtensions().size());
        assertEquals("skipTime", ad.getExtensions().get(0).getType());
        assertEquals("00:05", ad.getExtensions().get(0).getValue());

        // Pods keep document order rather than sequence order: p2 appears first in the XML, so it
        // is first here with key "2".
        assertEquals(2, vast.getPods().size());
        assertEquals("2", vast.getPods().get(0).getFirst());
        assertEquals("Второй", ((Ad.InLine) vast.getPods().get(0).getSecond()).getAdTitle());
        assertEquals("1", vast.getPods().get(1).getFirst());
        assertEquals("Первый", ((Ad.InLine) vast.getPods().get(1).getSecond()).getAdTitle());
        // Each pod pairs its sequence string with the ad parsed from that Ad element, which keeps
        // its own id.
        assertEquals("p1", vast.getPods().get(1).getSecond().getID());
    }

    @Test
    public void mergesUnwrappedWrapper() throws Exception {
        Ad.Wrapper wrapper = (Ad.Wrapper) VAST.Companion.createFromXml(WRAPPER).getAds().get(0);
        // The wrapper's reference URI is the CDATA text of VASTAdTagURI.
        assertEquals("http://ads/inline.xml", wrapper.getReferenceUri());
        Ad inLine = VAST.Companion.createFromXml(INLINE).getAds().get(0);

        // plusAssign is the Kotlin += operator and merges the wrapper into the inline ad in place.
        inLine.plusAssign(wrapper);

        // The wrapper's impressions are appended after the ad's own two.
        assertEquals(Arrays.asList("http://ads/imp1", "http://ads/imp2", "http://ads/wrapper-imp"), inLine.getImpression());
        Creative.Linear linear = (Creative.Linear) inLine.getCreatives().get(0);
        // Tracking lists of the same event are joined with the ad's URLs first, and an event only
        // the wrapper has, complete, is added whole.
        assertEquals(Arrays.asList("http://ads/start", "http://ads/wrapper-start"), linear.getTrackingEvents().get("start"));
        assertEquals(Collections.singletonList("http://ads/wrapper-complete"), linear.getTrackingEvents().get("complete"));
        // The media files stay the ad's own, since the wrapper has none.
        assertEquals(Collections.singletonList("http://ads/spot.mp4"), linear.getMediaFiles());
        // After the merge the ad carries the wrapper's uuid.
        assertEquals(wrapper.getUuid(), inLine.getUuid());
        // The wrapper's reference URI is recorded as the link that was unwrapped.
        assertEquals(Collections.singletonList("http://ads/inline.xml"), inLine.getUnwrappedLinks());
    }

    @Test(expected = NullPointerException.class)
    public void wrapperWithoutUriThrows() throws Exception {
        // A Wrapper with no VASTAdTagURI makes parsing throw NullPointerException instead of
        // skipping that ad.
        VAST.Companion.createFromXml("<VAST version=\"3.0\"><Ad><Wrapper><AdSystem>Net</AdSystem></Wrapper></Ad></VAST>");
    }

    @Test
    public void emptyDocumentHasNoAds() throws Exception {
        // A VAST element with no Ad children still has its version read and yields empty lists,
        // not null.
        VAST vast = VAST.Companion.createFromXml("<VAST version=\"3.0\"></VAST>");

        assertEquals(3.0, vast.getVersion(), 0);
        assertTrue(vast.getAds().isEmpty());
        assertTrue(vast.getPods().isEmpty());
    }

    @Test
    public void createsInLinesFromSdkAds() {
        // The SDK ad's own tracking map: its impression and error entries become the parsed ad's
        // impressions and errors.
        Map<String, List<String>> tracking = new HashMap<>();
        tracking.put("impression", Collections.singletonList("http://ads/yandex-imp"));
        tracking.put("error", Collections.singletonList("http://ads/yandex-error"));
        tracking.put("start", Collections.singletonList("http://ads/yandex-start"));
        MediaFile mediaFile = new MediaFile("http://ads/yandex.mp4");
        com.yandex.mobile.ads.video.models.ad.Creative creative = new com.yandex.mobile.ads.video.models.ad.Creative(
                Collections.singletonList(mediaFile), Collections.singletonMap("complete", Collections.singletonList("http://ads/yandex-complete")));
        VideoAd first = new VideoAd("Первая", "Описание", "Yandex", tracking, Collections.singletonList(creative));
        // The second ad has no description, an empty tracking map and no creatives, to check the
        // empty cases.
        VideoAd second = new VideoAd("Вторая", null, "Yandex", new HashMap<String, List<String>>(), Collections.<com.yandex.mobile.ads.video.models.ad.Creative>emptyList());

        // Each YandexAd pairs a VideoAd with the media file to play, and both here use the same
        // file.
        VAST vast = VAST.Companion.createFromVmap(Arrays.asList(new YandexAd(first, mediaFile), new YandexAd(second, mediaFile)));

        // Ads built from the SDK have version 0 and no pods.
        assertEquals(0.0, vast.getVersion(), 0);
        assertTrue(vast.getPods().isEmpty());
        assertEquals(2, vast.getAds().size());
        Ad.InLine ad = (Ad.InLine) vast.getAds().get(0);
        assertEquals("Первая", ad.getAdTitle());
        assertEquals("Yandex", ad.getAdSystem());
        assertEquals(Collections.singletonList("http://ads/yandex-imp"), ad.getImpression());
        assertEquals(Collections.singletonList("http://ads/yandex-error"), ad.getErrors());
        Creative.Linear linear = (Creative.Linear) ad.getCreatives().get(0);
        assertEquals(Collections.singletonList("http://ads/yandex.mp4"), linear.getMediaFiles());
        // The media file URL is also put in the first extension's value.
        assertEquals("http://ads/yandex.mp4", ad.getExtensions().get(0).getValue());
        Ad.InLine empty = (Ad.InLine) vast.getAds().get(1);
        // With no impression key the list is empty, and the null description stays null.
        assertTrue(empty.getImpression().isEmpty());
        assertNull(empty.getDescription());
    }
}
