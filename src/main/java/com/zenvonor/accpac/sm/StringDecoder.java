package com.zenvonor.accpac.sm;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import net.jcip.annotations.ThreadSafe;

/**
 * Converts A4W strings in a character set to Java strings.
 */
@ThreadSafe
public final class StringDecoder
{
	private static final StringDecoder ASCII = new StringDecoder(StandardCharsets.US_ASCII);
	private static final StringDecoder DEFAULT = new StringDecoder(Charset.defaultCharset());

	private final Charset charset;

	public StringDecoder(Charset charset)
	{
		this.charset = charset;
	}

	public static StringDecoder getASCIIDecoder()
	{
		return ASCII;
	}

	public static StringDecoder getDefaultDecoder()
	{
		return DEFAULT;
	}

	/** @return the string held in all of data, trailing blanks dropped. */
	public String fromA4wFormat(byte[] data)
	{
		return fromA4wFormat(data, 0, data.length);
	}

	/** @return the string held in data[offset .. offset + length), trailing blanks (and zeros) dropped. */
	public String fromA4wFormat(byte[] data, int offset, int length)
	{
		int end = offset + length;
		while (end > offset && (data[end - 1] == ' ' || data[end - 1] == 0))
			end--;
		return decode(data, offset, end - offset);
	}

	/** @return the zero terminated string at the start of data. */
	public String fromA4wFormatSz(byte[] data)
	{
		int end = 0;
		while (end < data.length && data[end] != 0)
			end++;
		return decode(data, 0, end);
	}

	/**
	 * @return the number of characters that a field of nativeSize bytes can be expected to hold.
	 */
	public int getRealisticLengthLimit(int nativeSize)
	{
		return (int) (nativeSize / charset.newEncoder().averageBytesPerChar());
	}

	private String decode(byte[] data, int offset, int length)
	{
		CharsetDecoder decoder = charset.newDecoder()
			.onMalformedInput(CodingErrorAction.REPORT)
			.onUnmappableCharacter(CodingErrorAction.REPORT);
		ByteBuffer in = ByteBuffer.wrap(data, offset, length);
		CharBuffer out = CharBuffer.allocate((int) (length * decoder.maxCharsPerByte()) + 1);
		CoderResult r = decoder.decode(in, out, true);
		if (r.isError())
			throw new DamagedStringException(new String(data, offset, length, StandardCharsets.ISO_8859_1), in.position() - offset);
		decoder.flush(out);
		return out.flip().toString();
	}
}
