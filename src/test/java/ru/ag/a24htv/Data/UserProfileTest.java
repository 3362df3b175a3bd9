/*
 * Checks how UserProfile merges a top-level name and icon with those of its nested "profile"
 * object, the inner object supplying what the top level lacks.
 */
package ru.ag.a24htv.Data;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Test
    public void topLevelNameAndIconOverrideTheInnerProfile() throws Exception {
        // The top-level name and icon replace the inner ones, while role still comes from the
        // inner profile.
        UserProfile overridden = new UserProfile(new JSONObject("{\"id\":\"5\",\"name\":\"Маша\",\"icon\":\"top.png\","
                + "\"profile\":{\"id\":5,\"name\":\"Мария\",\"icon\":\"inner.png\",\"role\":\"child\"}}"));
        assertEquals("5", overridden.id);
        assertEquals("Маша", overridden.profile.name);
        assertEquals("top.png", overridden.profile.icon_url);
        assertEquals("child", overridden.profile.role);

        // A null top-level name and a missing top-level icon keep the inner values, and a missing
        // role becomes an empty string.
        UserProfile inner = new UserProfile(new JSONObject("{\"name\":null,\"profile\":{\"name\":\"Мария\",\"icon\":\"inner.png\"}}"));
        assertEquals("Мария", inner.profile.name);
        assertEquals("inner.png", inner.profile.icon_url);
        assertEquals("", inner.profile.role);
    }
}
