package com.brisato.lib.feedback;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;

import com.brisato.lib.controller.BaseEvent;
import com.brisato.lib.utils.ByteBuilder;
import com.brisato.lib.utils.ByteParser;

import java.util.Locale;

/**
 * The feedback state of one player: pose, speed, acceleration and the running events. isUse turns
 * true once any value is set. Bytes: player byte, time long, 6 pose, 3 speed, 3 acc values, event
 * count int, then each event's bytes.
 */
public class FeedbackData extends BaseEvent {
	public boolean isUse = false;
	public SparseArray<FeedbackEventData> mEvent = new SparseArray<FeedbackEventData>();
	public float[] pose = new float[6];
	public float[] speed = new float[3];
	public float[] acc = new float[3];

	public FeedbackData(int player) {
		super(player);
	}

	public FeedbackData(ByteParser data) {
		if (data == null) return;
		setPlayerOrder(data.nextByte());
		setEventTime(data.nextLong());
		for (int i = 0; i < 6; i++) pose[i] = data.nextSpecFloat();
		for (int i = 0; i < 3; i++) speed[i] = data.nextSpecFloat();
		for (int i = 0; i < 3; i++) acc[i] = data.nextSpecFloat();
		int count = data.nextInt();
		for (int i = 0; i < count; i++) {
			FeedbackEventData e = new FeedbackEventData(data);
			mEvent.put(e.id, e);
		}
		isUse = true;
		setExchange(true);
	}

	private void touch() {
		isUse = true;
		setEventTime(SystemClock.uptimeMillis());
	}

	public void setPoseData(float x, float y, float z, float yaw, float roll, float pitch) {
		pose = new float[] { x, y, z, yaw, roll, pitch };
		touch();
	}

	public void setSpeedData(float speed, float gspeed) {
		this.speed = new float[] { speed, gspeed, 0 };
		touch();
	}

	public void setSpeedData(float x, float y, float z) {
		this.speed = new float[] { x, y, z };
		touch();
	}

	public void setAccData(float x, float y, float z) {
		this.acc = new float[] { x, y, z };
		touch();
	}

	public void addEvent(int id, float strength) {
		addEvent(id, strength, null);
	}

	public void addEvent(int id, float strength, float[] axis) {
		mEvent.put(id, new FeedbackEventData(playerOrder, id, strength, axis));
		touch();
	}

	public void removeEvent(int id) {
		mEvent.remove(id);
	}

	public byte[] getSendBytes() {
		ByteBuilder builder = new ByteBuilder();
		builder.writeByte(playerOrder);
		builder.writeLong(eventTime);
		for (float f : pose) builder.writeSpecFloat(f);
		for (float f : speed) builder.writeSpecFloat(f);
		for (float f : acc) builder.writeSpecFloat(f);
		builder.writeInt(mEvent.size());
		for (int i = 0; i < mEvent.size(); i++) {
			builder.writeByteArray(mEvent.valueAt(i).getSendBytes());
		}
		byte[] bytes = builder.build();
		builder.close();
		return bytes;
	}

	@Override
	public Bundle getSendBundle() {
		Bundle b = super.getSendBundle();
		b.putFloatArray("pose", pose);
		b.putFloatArray("speed", speed);
		b.putFloatArray("acc", acc);
		Bundle[] events = new Bundle[mEvent.size()];
		for (int i = 0; i < events.length; i++) {
			events[i] = mEvent.valueAt(i).getSendBundle();
		}
		b.putParcelableArray("events", events);
		return b;
	}

	@Override
	public String getUnityMessage() {
		return String.format(Locale.US, "%f %f %f %f %f %f %d", pose[0], pose[1], pose[2], pose[3],
				pose[4], pose[5], playerOrder);
	}
}
