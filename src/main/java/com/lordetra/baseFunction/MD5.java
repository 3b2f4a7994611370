package com.lordetra.baseFunction;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as text: passwords and every request sign go through it, so the result must match
 * what the server computes, 32 lower-case hex digits of the UTF-8 bytes.
 */
public class MD5
{
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	public static String GetMD5Code(String strObj)
	{
		byte[] digest;
		try
		{
			// UTF-8 is fixed rather than the platform default, so non-ASCII text hashes the same
			// on every device.
			digest = MessageDigest.getInstance("MD5").digest(strObj.getBytes(Charset.forName("UTF-8")));
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java platform must provide MD5, so this cannot happen.
			throw new IllegalStateException(e);
		}

		// Two digits per byte, high half first: the byte 0x0f gives "0f".
		char[] result = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++)
		{
			// The & 0x0f drops the sign bits that >> carries down from a negative byte: 0xf3
			// shifted gives -1, and masking gives 15, so "f".
			result[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
			result[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
		}
		// Always 32 characters, since an MD5 digest is 16 bytes.
		return new String(result);
	}
}
