/*
 * Plain JUnit checks, without Robolectric: Crypto's text round trip and its behaviour under a
 * wrong password, and the class j, compared call by call with a HashMap holding the same entries.
 */
package com.obvora.drdriving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.b.j;

import com.obvora.drdriving.crypto.Crypto;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class LibraryTest {

	@Test
	public void cryptoRoundTripsTextAndRefusesTheWrongPassword() throws Exception {
		String secret = Crypto.encryptText("key one", "{\"version\":\"1.0\",\"iCoin\":42}");
		// Output is uppercase hex only.
		assertTrue(secret.matches("[0-9A-F]+"));
		// A multiple of 32 hex digits is a whole number of 16-byte units.
		assertEquals(0, secret.length() % 32);
		assertEquals("{\"version\":\"1.0\",\"iCoin\":42}", Crypto.decryptText("key one", secret));
		// Both results of a wrong password pass: a BadPaddingException, or text without the field.
		try {
			String wrong = Crypto.decryptText("key two", secret);
			assertFalse(wrong.contains("iCoin"));
		} catch (javax.crypto.BadPaddingException expected) {
		}
	}

	@Test
	public void mapPutsGetsAndRemovesThroughGrowthAndShrink() {
		j<String, Integer> map = new j<String, Integer>();
		Map<String, Integer> expected = new HashMap<String, Integer>();
		// 4, 8, then 12 and 18 entries of room: the pooled sizes and the growth by half
		for (int i = 0; i < 14; i++) {
			// Each new key returns null and the size keeps pace with the HashMap's.
			assertNull(map.put("k" + i, i));
			expected.put("k" + i, i);
			assertEquals(expected.size(), map.size());
		}
		// Replacing returns the old value, 3, and leaves the size at 14.
		assertEquals(Integer.valueOf(3), map.put("k3", 33));
		expected.put("k3", 33);
		// A null key is stored like any other: null back from put, -1 back from get.
		assertNull(map.put(null, -1));
		expected.put(null, -1);
		assertEquals(Integer.valueOf(-1), map.get(null));
		// Equality and hashCode are checked both ways against HashMap over the same 15 entries.
		assertTrue(map.equals(expected));
		assertEquals(expected.hashCode(), map.hashCode());
		assertTrue(map.containsValue(33));
		assertFalse(map.containsKey("k99"));

		// shrinking below a third of the room moves the entries to smaller arrays
		for (int i = 0; i < 12; i++) {
			// Removing k0 to k11 leaves k12, k13 and null, 3 of the 15 entries, each removal
			// returning what HashMap returns.
			assertEquals(expected.remove("k" + i), map.remove("k" + i));
		}
		assertTrue(map.equals(expected));
		assertEquals(Integer.valueOf(13), map.get("k13"));
		// An absent key removes nothing and gives null.
		assertNull(map.remove("k0"));
		map.clear();
		assertTrue(map.isEmpty());
		// An empty instance prints as "{}".
		assertEquals("{}", map.toString());

		// a fresh map takes the pooled arrays and still keeps hash collisions apart
		j<Object, String> colliding = new j<Object, String>(4);
		// "Aa" and "BB" have the same String hashCode, 2112, so both sit under one hash.
		colliding.put("Aa", "first");
		colliding.put("BB", "second");
		assertEquals("first", colliding.get("Aa"));
		assertEquals("second", colliding.get("BB"));
		assertEquals("second", colliding.remove("BB"));
		assertFalse(colliding.containsKey("BB"));
	}
}
