/*
 * Reads values back in sequence from a byte array through a LittleEndianInputStream, matching
 * ByteBuilder's write methods when called in the same order. An IOException during a read is
 * printed and the method returns 0 instead of throwing. The copy constructor shares the source's
 * array but starts a fresh cursor at its beginning, not at the source's position.
 */
package com.brisato.lib.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ByteParser {
	LittleEndianInputStream in;
	byte[] bytes;
	public ByteParser(byte[] bytes){
		in = new LittleEndianInputStream(new ByteArrayInputStream(bytes));
		this.bytes = bytes;
	}
	
	public ByteParser(ByteParser bp) {
		in = new LittleEndianInputStream(new ByteArrayInputStream(bp.bytes));
		this.bytes = bp.bytes;
	}

	public int getLength(){
		return bytes != null?bytes.length:-1;
	}
	
	public void close(){
		if(in != null){
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				in = null;
			}
		}
	}
	
	public void nextByteArray(byte[] bytes){
		try {
			in.read(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public byte nextByte(){
		byte b = 0;
		try {
			b = in.readByte();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	public int nextInt(){
		int b = 0;
		try {
			b = in.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	public long nextLong(){
		long b = 0;
		try {
			b = in.readLong();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	// reads a fixed-point int with four decimal places
	public float nextSpecFloat(){
		float f = 0;
		try {
			int b = in.readInt();
			// Inverse of ByteBuilder.writeSpecFloat: a stored 12345 comes back as 1.2345f.
			f = b/(float)10000;
			}
		 catch (IOException e) {
			e.printStackTrace();
		}
		return f;
	}
}
