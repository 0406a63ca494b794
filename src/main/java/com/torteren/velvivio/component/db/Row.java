/*
 * A string-keyed map holding one table row, with getters that convert the stored object, through
 * its toString form, into numbers.
 */
package com.torteren.velvivio.component.db;

import java.util.HashMap;

// db操作时使用
public class Row extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public String getString(String name) {
		Object obj = this.get(name);
		// Returns null both for a missing name and for a null column value.
		return obj == null ? null : obj.toString();
	}

	public byte getByte(String name) {

		// Unlike the other numeric getters, a null or empty value goes straight to parseByte,
		// which throws NumberFormatException.
		return Byte.parseByte(getString(name));
	}

	public double getDouble(String name) {

		String value = this.getString(name);
		return (value == null || value.length() == 0) ? 0 : Double
				.parseDouble(value);
	}

	public float getFloat(String name) {

		String value = this.getString(name);
		return (value == null || value.length() == 0) ? 0 : Float
				.parseFloat(value);
	}

	public long getLong(String name) {

		String value = this.getString(name);
		return (value == null || value.length() == 0) ? 0 : Long
				.parseLong(value);
	}

	public int getInt(String name) {

		String value = this.getString(name);

		// Null or empty gives 0. Any other non-integer text, such as "1.5", throws
		// NumberFormatException.
		return (value == null || value.length() == 0) ? 0 : Integer
				.parseInt(value);
	}

	public short getShort(String name) {

		String value = this.getString(name);
		return (value == null || value.length() == 0) ? 0 : Short
				.parseShort(value);
	}

	public Object set(String name, Object value) {
		// Returns the previous value for the name, or null, as HashMap.put does.
		return put(name, value);
	}
}
