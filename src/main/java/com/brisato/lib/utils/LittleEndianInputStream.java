package com.brisato.lib.utils;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads ints and longs stored least significant byte first.
 */
public class LittleEndianInputStream extends FilterInputStream {

	public LittleEndianInputStream(InputStream in) {
		super(in);
	}

	private int next() throws IOException {
		int b = in.read();
		if (b < 0) throw new EOFException();
		return b;
	}

	public byte readByte() throws IOException {
		return (byte) next();
	}

	public int readInt() throws IOException {
		int v = 0;
		for (int i = 0; i < 4; i++) {
			v |= next() << (8 * i);
		}
		return v;
	}

	public long readLong() throws IOException {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			v |= ((long) next()) << (8 * i);
		}
		return v;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return in.read(b, 0, b.length);
	}
}
