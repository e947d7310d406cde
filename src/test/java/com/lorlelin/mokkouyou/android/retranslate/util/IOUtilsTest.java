package com.lorlelin.mokkouyou.android.retranslate.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Test;

public class IOUtilsTest {

	/** /dev/full refuses every write as a full disk would; the copy's data is still in the buffer at the end. */
	@Test(expected = IOException.class)
	public void copyThrowsWhenTheLastWriteFails() throws Exception {
		// Needs /dev/full, which Linux provides.
		IOUtils.inputStreamCopy(new ByteArrayInputStream(new byte[100]), new File("/dev/full"));
	}
}
