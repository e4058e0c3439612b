package com.zenvonor.accpac.sm;

import java.util.UUID;

/**
 * A random globally unique identifier, in the form 8-4-4-4-12 hexadecimal digits.
 */
final class RandomGUID
{
	private final UUID uuid = UUID.randomUUID();

	@Override
	public String toString()
	{
		return uuid.toString().toUpperCase();
	}
}
