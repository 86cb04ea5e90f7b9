/*
 * Holds three integer readings for one player: poor signal, attention and mediation. Each setter
 * keeps its field and its bundle key (signal, attention, mediation) in step. getSendBytes and the
 * ByteParser constructor share one byte order, so they must change together.
 */
package com.brisato.lib.spec;

import android.os.Bundle;

import com.brisato.lib.utils.ByteBuilder;
import com.brisato.lib.utils.ByteParser;

import java.util.Locale;

public class BrainEvent extends SpecEvent {
	public int mPoorSignal;
	public int mAttention;
	public int mMediation;

    public BrainEvent(BrainEvent bty) {
        this(bty.playerOrder, bty.deviceId, bty.mPoorSignal, bty.mAttention, bty.mMediation);
    }

	public BrainEvent(Bundle bun) {
		super(bun);
		if (bun != null) {
			mPoorSignal = bun.getInt("signal");
			mAttention = bun.getInt("attention");
			mMediation = bun.getInt("mediation");
		}
	}
	
	/**
	 * The byte order is attention, mediation, then poor signal, matching getSendBytes rather than
	 * the order of the fields.
	 */
	public BrainEvent(ByteParser data) {
		super(data);
		if (data != null) {
			setAttention(data.nextInt());
			setMediation(data.nextInt());
			setPoorSignal(data.nextInt());
		}
	}

    /**
     * Player-only form; the device id is left to BaseEvent.
     */
    public BrainEvent(int playerOrder, int poorSingal, int attention,
            int mediation) {
        super(playerOrder);
        setInt("signal", poorSingal);
        setInt("attention", attention);
        setInt("mediation", mediation);

        mAttention = attention;
        mMediation = mediation;
        mPoorSignal = poorSingal;
        setEventType(SPEC_EVENT_BRAIN);
    }
	public BrainEvent(int playerOrder, int deviceId, int poorSingal, int attention,
			int mediation) {
		super(playerOrder, deviceId);
		setInt("signal", poorSingal);
		setInt("attention", attention);
		setInt("mediation", mediation);

		mAttention = attention;
		mMediation = mediation;
        mPoorSignal = poorSingal;
		setEventType(SPEC_EVENT_BRAIN);
	}

	@Override
	public String toString() {
        return "BrainEvent [mPoorSignal=" + mPoorSignal + ", mAttention="
                + mAttention + ", mMediation=" + mMediation + "]";
	}



	@Override
	public String getUnityMessage() {
		// Sent as attention, mediation, signal, then player order.
		return String.format(Locale.US, "%d %d %d %d", mAttention,mMediation,mPoorSignal,playerOrder);
	}

    public int getPoorSignal() {
        return mPoorSignal;
    }

    public void setPoorSignal(int mPoorSignal) {
        this.mPoorSignal = mPoorSignal;
        setInt("signal", mPoorSignal);
    }

	public int getAttention() {
		return mAttention;
	}

	public void setAttention(int mAttention) {
		this.mAttention = mAttention;
		setInt("attention", mAttention);
	}

	public int getMediation() {
		return mMediation;
	}

	public void setMediation(int mMediation) {
		this.mMediation = mMediation;
		setInt("mediation", mMediation);
	}

	@Override
	public byte[] getSendBytes() {
		// Layout: player byte, eventType int, then attention, mediation and poor signal ints.
		ByteBuilder builder = new ByteBuilder();
		builder.writeByte(playerOrder);
		builder.writeInt(eventType);
		builder.writeInt(mAttention);
		builder.writeInt(mMediation);
		builder.writeInt(mPoorSignal);
		byte[] data = builder.build();
		builder.close();
		return data;
	}

}
