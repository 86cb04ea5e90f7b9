/*
 * Accumulates primitive values into an in-memory byte array: each write method passes its value
 * through a LittleEndianOutputStream layered over a ByteArrayOutputStream, and build returns
 * everything written so far. Write errors are printed rather than thrown. Once close has nulled
 * the stream, later writes are ignored, but build still returns the bytes written before.
 */
package com.brisato.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteBuilder {
	LittleEndianOutputStream out;
	ByteArrayOutputStream bout = new ByteArrayOutputStream();
	public ByteBuilder(){
		 out = new LittleEndianOutputStream(bout);
	}
	
	public void writeInt(int i){
		if(out != null){
			try {
				out.writeInt(i);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// stored as a fixed-point int with four decimal places
	public void writeSpecFloat(float f){
		if(out != null){
			try {
				// The scaled value is truncated toward zero, so 1.23456f gives about 12345 and
				// digits past the fourth decimal are lost; magnitudes above roughly 214748
				// saturate at the int limits.
				out.writeInt((int)(f * 10000));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void writeLong(long l){
		if(out != null){
			try {
				out.writeLong(l);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void writeByte(byte b){
		if(out != null){
			try {
				out.writeByte(b);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void writeByte(int b){
		if(out != null){
			try {
				out.writeByte(b);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void writeByteArray(byte[] head){
		if(out != null){
			try {
				out.write(head);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public byte[] build(){
		return bout != null?bout.toByteArray():null;
	}
	
	public void close(){
		if(out != null){
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				out = null;
			}
		}
	}
}
