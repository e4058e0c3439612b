package com.zenvonor.accpac.sm;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import net.jcip.annotations.ThreadSafe;

/**
 * Converts Java strings to A4W strings in a character set.
 * A4W strings are either zero terminated or blank padded to the size of their field.
 */
@ThreadSafe
public final class StringEncoder
{
	private static final StringEncoder ASCII = new StringEncoder(StandardCharsets.US_ASCII);
	private static final StringEncoder DEFAULT = new StringEncoder(Charset.defaultCharset());

	private final Charset charset;

	public StringEncoder(Charset charset)
	{
		this.charset = charset;
	}

	public static StringEncoder getASCIIEncoder()
	{
		return ASCII;
	}

	public static StringEncoder getDefaultEncoder()
	{
		return DEFAULT;
	}

	/**
	 * @return the string's bytes followed by a terminating zero.
	 * @throws InvalidCharacterException a character of s is not in the character set.
	 */
	public byte[] toA4wFormat(String s)
	{
		byte[] b = encode(s);
		byte[] result = new byte[b.length + 1];
		System.arraycopy(b, 0, result, 0, b.length);
		return result;
	}

	/**
	 * @return the string's bytes padded with blanks to length.
	 * @throws StringTooLongException the string needs more than length bytes.
	 * @throws InvalidCharacterException a character of s is not in the character set.
	 */
	public byte[] toA4wFormat(String s, int length)
	{
		byte[] result = new byte[length];
		toA4wFormat(s, result, 0, length);
		return result;
	}

	/**
	 * Puts the string's bytes, padded with blanks, in buffer[offset .. offset + length).
	 * @throws StringTooLongException the string needs more than length bytes.
	 * @throws InvalidCharacterException a character of s is not in the character set.
	 */
	public void toA4wFormat(String s, byte[] buffer, int offset, int length)
	{
		byte[] b = encode(s);
		if (b.length > length)
			throw new StringTooLongException(s, length);
		System.arraycopy(b, 0, buffer, offset, b.length);
		for (int i = b.length; i < length; i++)
			buffer[offset + i] = ' ';
	}

	private byte[] encode(String s)
	{
		CharsetEncoder encoder = charset.newEncoder()
			.onMalformedInput(CodingErrorAction.REPORT)
			.onUnmappableCharacter(CodingErrorAction.REPORT);
		CharBuffer in = CharBuffer.wrap(s);
		ByteBuffer out = ByteBuffer.allocate((int) (s.length() * encoder.maxBytesPerChar()) + 1);
		CoderResult r = encoder.encode(in, out, true);
		if (r.isError())
			throw new InvalidCharacterException(s, in.position(), charset.name());
		encoder.flush(out);
		byte[] result = new byte[out.position()];
		out.flip();
		out.get(result);
		return result;
	}
}
