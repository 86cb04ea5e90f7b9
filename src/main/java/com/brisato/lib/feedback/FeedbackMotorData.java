package com.brisato.lib.feedback;

import com.brisato.lib.controller.BaseEvent;
import com.brisato.lib.utils.ByteBuilder;
import com.brisato.lib.utils.ByteParser;

import java.util.Locale;

/**
 * A motor command of a player: motor position, duration (0 stops) and strength.
 * Bytes: player byte, pos int, duration long, strength, time long.
 */
public class FeedbackMotorData extends BaseEvent {
	public int pos;
	public long duration;
	public float strength;

	public FeedbackMotorData(int player, int pos, long ms, float strength) {
		super(player);
		this.pos = pos;
		this.duration = ms;
		this.strength = strength;
	}

	public FeedbackMotorData(ByteParser data) {
		if (data == null) return;
		setPlayerOrder(data.nextByte());
		pos = data.nextInt();
		duration = data.nextLong();
		strength = data.nextSpecFloat();
		setEventTime(data.nextLong());
		setExchange(true);
	}

	public byte[] getSendBytes() {
		ByteBuilder builder = new ByteBuilder();
		builder.writeByte(playerOrder);
		builder.writeInt(pos);
		builder.writeLong(duration);
		builder.writeSpecFloat(strength);
		builder.writeLong(eventTime);
		byte[] bytes = builder.build();
		builder.close();
		return bytes;
	}

	@Override
	public String getUnityMessage() {
		return String.format(Locale.US, "%d %d %f %d", pos, duration, strength, playerOrder);
	}
}
