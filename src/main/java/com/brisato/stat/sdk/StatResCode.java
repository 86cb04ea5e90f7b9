package com.brisato.stat.sdk;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * The stat server's reply, proto2 {@code message ResCode { required int32 rescode = 1; }}, read by
 * hand (no protoc runs in this build).
 */
public final class StatResCode {
	private StatResCode() {
	}

	public static final class ResCode {
		private int rescode_;

		private ResCode() {
		}

		public int getRescode() {
			return rescode_;
		}

		public static ResCode parseFrom(InputStream input) throws IOException {
			CodedInputStream in = CodedInputStream.newInstance(input);
			ResCode result = new ResCode();
			boolean hasRescode = false;
			while (true) {
				int tag = in.readTag();
				if (tag == 0) {
					break;
				} else if (tag == 8) {
					result.rescode_ = in.readInt32();
					hasRescode = true;
				} else if (!in.skipField(tag)) {
					break;
				}
			}
			if (!hasRescode) {
				throw new com.google.protobuf.InvalidProtocolBufferException("Message missing required fields: rescode");
			}
			return result;
		}
	}
}
