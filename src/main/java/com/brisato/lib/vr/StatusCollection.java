/*
 * Gathers frame-rate statistics. The render loop calls onDrawFrame once per frame, while a
 * StatThread started by startCollection wakes each second, averages frameCount over that window,
 * logs it and resets the window's fields, which both threads share.
 */
package com.brisato.lib.vr;

public class StatusCollection {
	
	long lastFrameTime = 0;
	float frameRate = 0;
	float fastRate = 0.0f;
	float slowRate = 999.0f;
	long startTime = 0;
	int frameCount = 0;
	
	public void reset()
	{
		lastFrameTime = 0;
		frameRate = 0;
		frameCount = 0;
		fastRate = 0;
		slowRate = 999.0f;
	}
	
	public void onDrawFrame()
	{
		// Rate in frames per second from the gap since the previous frame; for example, a 16 ms
		// gap gives 62.5.
		float fr = 1000.0f / (System.currentTimeMillis() - lastFrameTime);
		
		if(fr>fastRate)
			fastRate = fr;
		else if(fr<slowRate)
			slowRate = fr;
		
		// Each new sample gets half the weight: starting from 0, samples of 60 and 60 give 30 and
		// then 45.
		frameRate = (frameRate + fr)/2f;
		
		++frameCount;
		
		lastFrameTime = System.currentTimeMillis();
	}
	
	public float getCurrentFrameRate()
	{
		return frameRate;
	}
	
	StatThread mThread;
	public void startCollection()
	{
		if(mThread==null||!mThread.isStart)
		{
			mThread = new StatThread();
			mThread.start();
			
			NVRLog.v("VR SDK start collection");
		}
	}
	
	public void stopCollection()
	{
		
		if(mThread!=null)
		{
			mThread.isStart = false;
			mThread = null;
			
			NVRLog.v("VR SDK stop collection");
		}
	}
	
	class StatThread extends Thread
	{
		public boolean isStart = true;
		public StatThread()
		{
			super("StatThread");
		}
		
		@Override
		public void run()
		{
			while(isStart)
			{
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if(!isStart)
					return;
				
				int count = frameCount;
				long lastStart = startTime;
				frameCount = 0;
				long now = System.currentTimeMillis();
				startTime = now;
				
				float frameRateAvg = count*1000 / (now - lastStart);
				
				NVRLog.v("Avg FPS: "+ frameRate + " FPS: "+frameRateAvg);
				
				fastRate = 0;
				slowRate = 999.0f;
				frameRate = 0;
			}
		}
	}
}
