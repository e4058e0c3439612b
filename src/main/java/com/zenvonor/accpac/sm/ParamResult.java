/*
 * Pairs a byte array with A4wapiType values; the getters return the arrays themselves, not copies.
 */
package com.zenvonor.accpac.sm;

class ParamResult {
	byte[] data;
	A4wapiType[] type;

	ParamResult(byte[] data, A4wapiType[] type) {
		this.data = data;
		this.type = type;
	}

	byte[] getData() {
		return data;
	}

	A4wapiType[] getType() {
		return type;
	}
}
