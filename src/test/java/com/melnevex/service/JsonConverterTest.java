/*
 * Feeds JSON text to CategoryJsonConverter and RedeemJsonConverter. Lists are read from the array
 * under "d" in their given order, with nested Subcategories. Every malformed shape must surface as
 * JsonConvertException and not as some other exception.
 */
package com.melnevex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.melnevex.data.CategoryInfo;
import com.melnevex.data.RedeemInfo;

import java.util.List;

import org.junit.Test;

public class JsonConverterTest {
	private final CategoryJsonConverter converter = new CategoryJsonConverter();

	@Test
	public void listConverterReadsTheArrayUnderDInOrder() throws Exception {
		// "B" comes first in the text and must stay first, so the list is not sorted by name.
		List<CategoryInfo> list = converter.listConverter().parse(
				"{\"d\":[{\"Name\":\"B\",\"Code\":\"b\",\"Summary\":\"\"},{\"Name\":\"A\",\"Code\":\"a\",\"Summary\":\"\","
						+ "\"Subcategories\":[{\"Name\":\"A1\",\"Code\":\"a1\",\"Summary\":\"\"}]}]}");
		assertEquals(2, list.size());
		assertEquals("b", list.get(0).getCategoryCode());
		assertEquals("a1", list.get(1).getSubcategories().get(0).getCategoryCode());
	}

	@Test
	public void aRedeemAnswerKeepsItsProductCode() throws Exception {
		RedeemInfo info = new RedeemJsonConverter().parse("{\"d\":{\"IsSuccess\":true,\"Message\":\"\",\"ResultCode\":0,"
				+ "\"ProductCode\":[{\"ProductCode\":\"MG01-S3\"}]}}");
		assertEquals("MG01-S3", info.getProductCode());
	}

	@Test
	public void failuresAreJsonConvertExceptions() {
		// The inputs are invalid JSON, no "d" key, a null "d", and an entry without Code. Each
		// must throw JsonConvertException.
		String[] bad = { "not json", "{\"x\":[]}", "{\"d\":null}", "{\"d\":[{\"Name\":\"no code\"}]}" };
		for (String json : bad) {
			try {
				converter.listConverter().parse(json);
				fail(json);
			} catch (JsonConvertException expected) {
			}
		}
		try {
			// parseArray also fails when the named key holds null instead of an array.
			converter.parseArray("{\"Prices\":null}", "Prices");
			fail();
		} catch (JsonConvertException expected) {
		}
	}
}
