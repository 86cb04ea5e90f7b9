/*
 * Drives a timed tween. Each act call adds the frame delta to the elapsed time, turns it into a
 * fraction from 0 to 1, and hands that to the subclass's update. It calls begin once before the
 * first update and end once on the completing call. Stop freezes progress without losing it, and
 * restart rewinds everything.
 */
package com.brisato.adx.scene.actions;

import com.brisato.adx.scene.NActor;

public abstract class NAbstractAction {
	protected NActor		ui;
	/**
	 * 动画总时间
	 */
	private float			duration;

	/**
	 * 已动画时间
	 */
	private float			time;

	/**
	 * 开始
	 */
	private boolean			began;

	/**
	 * 结束
	 */
	private boolean			complete;

	private boolean			stop;

	public NAbstractAction(NActor ui) {
		setActor(ui);
	}

	public boolean act(float delattime) {
		if (stop) {
			return false;
		}
		if (complete) {
			return true;
		}
		if (!began) {
			begin();
			began = true;
		}
		this.time += delattime;
		// A zero duration completes on the first call and never divides, because percent is forced
		// to 1. For example, duration 2 with deltas 1.5 then 1 gives percent 0.75, then 1.
		complete = this.time >= duration;
		float percent;
		if (complete) {
			percent = 1;
		} else {
			percent = this.time / duration;
		}
		update(percent);
		if (complete) {
			end();
		}
		return complete;
	}
	
	protected void end() {
		
	}
	
	protected void begin() {
		
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public float getTime() {
		return time;
	}

	public void setTime(float time) {
		this.time = time;
	}

	public boolean isBegan() {
		return began;
	}

	public void setBegan(boolean began) {
		this.began = began;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}
	
	public void restart() {
		this.time = 0f;
		this.began = false;
		this.complete = false;
		this.stop = false;
	}
	
	public NActor getActor() {
		return ui;
	}

	public void setActor(NActor ui) {
		this.ui = ui;
	}

	protected abstract void update(float percent);

	public boolean isComplete() {
		return complete;
	}

	public boolean isStop() {
		return stop;
	}
	
	public void stop() {
		stop = true;
	}
	
	public void resume() {
		stop = false;
	}
}
