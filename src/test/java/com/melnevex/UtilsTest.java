/*
 * Checks Utils' byte helpers. decrypt must undo both Utils.encrypt and a CipherOutputStream built
 * on getCipher, so a file written through that stream reads back through readAllByte and decrypt.
 * readAllByte must also return a stream of 20000 bytes whole.
 */
package com.melnevex;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.CipherOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Non-ASCII characters make getBytes produce multi-byte sequences, so the round trips are
	 * checked on more than plain ASCII.
	 */
	private final byte[] plain = "{\"d\":[\"หนังสือ\", 1]}".getBytes();

	@Test
	public void decryptReadsBackWhatEncryptAndCipherStreamWrote() throws Exception {
		assertArrayEquals(plain, Utils.decrypt(Utils.encrypt(plain)));

		File cover = tmp.newFile("Cover.JPEG");
		CipherOutputStream out = new CipherOutputStream(new FileOutputStream(cover), Utils.getCipher());
		out.write(plain);
		out.close();
		FileInputStream in = new FileInputStream(cover);
		assertArrayEquals(plain, Utils.decrypt(Utils.readAllByte(in)));
		in.close();
	}

	@Test
	public void readAllByteReadsPastOneBuffer() throws Exception {
		byte[] big = new byte[20000];
		// Only the last byte is non-zero, so the comparison fails if the tail of the stream is
		// never read.
		big[19999] = 7;
		assertArrayEquals(big, Utils.readAllByte(new ByteArrayInputStream(big)));
	}
}
