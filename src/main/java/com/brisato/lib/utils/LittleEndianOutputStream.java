package com.brisato.lib.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes ints and longs least significant byte first.
 */
public class LittleEndianOutputStream extends FilterOutputStream {

	public LittleEndianOutputStream(OutputStream out) {
		super(out);
	}

	public void writeByte(int b) throws IOException {
		out.write(b & 0xff);
	}

	public void writeInt(int v) throws IOException {
		for (int i = 0; i < 4; i++) {
			out.write((v >>> (8 * i)) & 0xff);
		}
	}

	public void writeLong(long v) throws IOException {
		for (int i = 0; i < 8; i++) {
			out.write((int) (v >>> (8 * i)) & 0xff);
		}
	}

	@Override
	public void write(byte[] b) throws IOException {
		out.write(b, 0, b.length);
	}
}
