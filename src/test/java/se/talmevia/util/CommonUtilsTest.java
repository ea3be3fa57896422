/*
 * Checks the Base64 encoder against java.util.Base64, and the join, emptiness and trailing-slash
 * helpers of CommonUtils on edge inputs.
 */
package se.talmevia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;

import se.talmevia.model.BusinessUnit;

public class CommonUtilsTest {

	@Test
	public void base64EncoderWritesTheBasicAuthHeaderInStandardBase64() {
		byte[] bytes = {(byte) 0xff, (byte) 0xfe, 0x00, 0x41, (byte) 0x80};
		// Lengths 0 to 5 cover each padding case (remainders 0, 1 and 2 of three) and include the
		// high-bit bytes 0xff and 0x80.
		for (int length = 0; length <= bytes.length; length++) {
			byte[] in = java.util.Arrays.copyOf(bytes, length);
			assertEquals(Base64.getEncoder().encodeToString(in), Base64Encoder.encode(in));
		}
		assertEquals("YWxleDpzZWNyZXQ=", Base64Encoder.encode("alex:secret".getBytes()));
	}

	@Test
	public void joinsAndEmptiness() {
		BusinessUnit first = new BusinessUnit();
		first.id = "1";
		BusinessUnit second = new BusinessUnit();
		second.id = "2";
		assertEquals("1;2", CommonUtils.joinIds(List.of(first, second)));
		assertEquals("", CommonUtils.joinIds(new ArrayList<BusinessUnit>()));
		assertEquals("a,b", CommonUtils.join(List.of("a", "b"), ","));
		assertTrue(CommonUtils.isEmpty(null));
		assertTrue(CommonUtils.isEmpty(""));
		assertTrue(CommonUtils.isEmpty(new ArrayList<String>()));
		// A list holding an empty string is not empty, and neither is a value such as 0 that is
		// neither a string nor a collection.
		assertFalse(CommonUtils.isEmpty(List.of("")));
		assertFalse(CommonUtils.isEmpty(0));
		// All trailing slashes are removed, not just one; null comes back as null.
		assertEquals("http://host/a", CommonUtils.stripTrailingSlashes("http://host/a//"));
		assertNull(CommonUtils.stripTrailingSlashes(null));
	}
}
