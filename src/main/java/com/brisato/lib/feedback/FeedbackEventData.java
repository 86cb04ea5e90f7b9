package com.brisato.lib.feedback;

import android.os.Bundle;

import com.brisato.lib.controller.BaseEvent;
import com.brisato.lib.utils.ByteBuilder;
import com.brisato.lib.utils.ByteParser;

import java.util.Locale;

/**
 * One feedback event of a player (id, strength, optional axis); isTriggle is true while it runs.
 * Bytes: player byte, id int, time long, trigger byte, strength and three axis values.
 */
public class FeedbackEventData extends BaseEvent {
	public int player;
	public int id;
	public boolean isTriggle = true;
	public float strength;
	public float[] axis = new float[3];

	public FeedbackEventData(int player, int id, float strength, float[] axis) {
		super(player);
		this.player = player;
		this.id = id;
		this.strength = strength;
		if (axis != null) {
			System.arraycopy(axis, 0, this.axis, 0, Math.min(3, axis.length));
		}
	}

	public FeedbackEventData(ByteParser data) {
		if (data == null) return;
		player = data.nextByte();
		setPlayerOrder(player);
		id = data.nextInt();
		setEventTime(data.nextLong());
		isTriggle = data.nextByte() != 0;
		strength = data.nextSpecFloat();
		for (int i = 0; i < 3; i++) {
			axis[i] = data.nextSpecFloat();
		}
		setExchange(true);
	}

	public boolean isTriggle() {
		return isTriggle;
	}

	public void setTriggle(boolean isTriggle) {
		this.isTriggle = isTriggle;
	}

	public byte[] getSendBytes() {
		ByteBuilder builder = new ByteBuilder();
		builder.writeByte(player);
		builder.writeInt(id);
		builder.writeLong(eventTime);
		builder.writeByte(isTriggle ? 1 : 0);
		builder.writeSpecFloat(strength);
		for (int i = 0; i < 3; i++) {
			builder.writeSpecFloat(axis[i]);
		}
		byte[] bytes = builder.build();
		builder.close();
		return bytes;
	}

	@Override
	public Bundle getSendBundle() {
		Bundle b = super.getSendBundle();
		b.putInt("player", player);
		b.putInt("id", id);
		b.putBoolean("isTriggle", isTriggle);
		b.putFloat("strength", strength);
		b.putFloatArray("axis", axis);
		return b;
	}

	@Override
	public String getUnityMessage() {
		return String.format(Locale.US, "%d %f %d %d", id, strength, isTriggle ? 1 : 0, player);
	}
}
