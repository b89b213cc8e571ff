/*
 * Checks the MIDlet's storage helpers with the emulator running. LocalizedStrings must read its
 * string table, including a last row without a newline, and RecordCache must keep small,
 * overwritten and large values across a close and a reopen. Session must answer the caller's
 * default for unset keys. The tests use the running MIDlet's shared instances, so startPhone
 * starts it only if no other class has.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;

import org.junit.BeforeClass;
import org.junit.Test;

public class StorageTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        // No test here needs the network; if another class started the MIDlet first, its server
        // stays.
        Phone.start(false);
    }

    private static byte[] bytes(String text) {
        return StringUtil.encodeUtf8(text);
    }

    @Test
    public void stringTableLoadsReplacesAcmeAndAnswersNullForAMissingId() throws Exception {
        LocalizedStrings strings = LocalizedStrings.current();
        assertEquals("Social Square Uploader", strings.getString(1));
        assertEquals("Login opens Facebook in the phone's browser. Allow Social Square Uploader there, then start it again.",
                strings.getString(34));
        assertEquals("Upload", strings.getString(29));
        // Id 38 has no row, so getString answers null instead of throwing.
        assertNull(strings.getString(38));

        // The non-public constructor is reached by reflection to load the /rows table, whose last
        // line has no trailing newline but must still come back as id 2.
        Constructor<LocalizedStrings> load = LocalizedStrings.class.getDeclaredConstructor(String[].class, String.class);
        load.setAccessible(true);
        assertEquals("the last row, without a newline", "Two", load.newInstance(new String[] { "/rows" }, "test").getString(2));
    }

    @Test
    public void recordCachePutGetOverwriteLargeValuesAndReopen() {
        RecordCache cache = new RecordCache("cachetest");
        assertTrue(cache.open());
        assertNull(cache.get(bytes("missing")));
        // 120 keys and then an overwrite of key7, so later reads show that many writes and one
        // rewrite leave every other key intact.
        for (int i = 0; i < 120; i++) {
            cache.put(bytes("key" + i), bytes("value" + i));
        }
        cache.put(bytes("key7"), bytes("seven"));
        // 64535 * 2 + 100 = 129170 bytes, each i * 31 cut to a byte, so any misplaced or lost
        // range shows in the comparison of the whole array.
        byte[] large = new byte[64535 * 2 + 100];
        for (int i = 0; i < large.length; i++) {
            large[i] = (byte) (i * 31);
        }
        cache.put(bytes("large"), large);
        assertEquals("value0", StringUtil.decodeUtf8(cache.get(bytes("key0"))));
        assertEquals("seven", StringUtil.decodeUtf8(cache.get(bytes("key7"))));
        assertEquals("value119", StringUtil.decodeUtf8(cache.get(bytes("key119"))));
        assertArrayEquals(large, cache.get(bytes("large")));
        // A short value replaces the large one before the reopen, and the read after it must give
        // only the short value.
        cache.put(bytes("large"), bytes("small again"));
        assertTrue(cache.close());

        RecordCache reopened = new RecordCache("cachetest");
        assertTrue(reopened.open());
        assertEquals("value55", StringUtil.decodeUtf8(reopened.get(bytes("key55"))));
        assertEquals("seven", StringUtil.decodeUtf8(reopened.get(bytes("key7"))));
        assertEquals("small again", StringUtil.decodeUtf8(reopened.get(bytes("large"))));
        reopened.close();
    }

    @Test
    public void sessionAnswersDefaultsForUnsetKeys() {
        Session session = Session.current();
        // The body font key is unset in this run, so the default "2" comes back unchanged.
        assertEquals("2", session.get(Session.bodyFontKey, "2"));
        assertNull(session.get("unset", null));
    }
}
