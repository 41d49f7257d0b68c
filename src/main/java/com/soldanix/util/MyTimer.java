/*
 * Measures elapsed time on an Android Handler, leaving out paused spans, and reports it to a
 * listener on each tick as formatted text and as milliseconds. The unit picks both the tick
 * interval and the format passed to MyApplication.getFormatTime. startTimer, pauseTimer and
 * stopTimer move the status between Start, Pause and Stop and add or remove the self-reposting
 * updateTimer callback, and elapsed time is the clock minus the start time and the accumulated
 * pause time.
 */
package com.soldanix.util;

import android.os.Handler;

import com.soldanix.itracktouge.view.MyApplication;

public class MyTimer {
	public enum TimerStatus {Start, Pause, Stop};	
	
	public enum TimerUnit {Millisecond_1, Millisecond_2, Seconds};
	
	private TimerStatus mCurrentTimerStatus = TimerStatus.Stop;
	private TimerUnit mCurrentTimerUnit = TimerUnit.Millisecond_2;
		
	private long mStartTime, mPauseTime, mPauseStartTime, mCurrentTime;
	private int mDelayTime = 1000;
	private String mTimeFormat;
	
	public interface OnUpdateTimer{
		public void onUpdateTimer(String currentTimeStr, long currentTimeLong);
	}
	private OnUpdateTimer mListener;

	public MyTimer(MyTimer.TimerUnit timerUnit){
		this.mCurrentTimerUnit = timerUnit;
		setTimerUnit();
	}

	public void setTimerUnit() {		
		// Millisecond_1 ticks every 100 ms and Millisecond_2 every 10 ms, both shown with
		// milliseconds; Seconds ticks every 1000 ms and shows mm:ss.
		switch (mCurrentTimerUnit){
		case Millisecond_1:
			mDelayTime = 100;			
			mTimeFormat = "mm:ss.SSS";
			break;
			
		case Millisecond_2:
			mDelayTime = 10;			
			mTimeFormat = "mm:ss.SSS";
			break;

		case Seconds:
			mDelayTime = 1000;			
			mTimeFormat = "mm:ss";
			break;

		default:
			break;
		}
	}
	
	public void startTimer(){
		// Resuming keeps the start time and adds the pause length. For example, with a start at 0,
		// a pause at 5000 and a resume at 8000, mPauseTime becomes 3000, so at 9000 the timer
		// shows 6000. A call while the timer runs changes nothing.
		if (mCurrentTimerStatus == TimerStatus.Start) return;
		if (mCurrentTimerStatus == TimerStatus.Pause){
			restertTime();
		} else {
			mStartTime = System.currentTimeMillis();
		}
		mCurrentTimerStatus = TimerStatus.Start;
		mHandler.post(updateTimer);	
	}

	// 累加暫停的時間長度
	private void restertTime() {
		long pauseEndTime = System.currentTimeMillis();
		// Adds to earlier pauses, so every pause and resume cycle stays subtracted from the
		// elapsed time.
		mPauseTime = mPauseTime + pauseEndTime - mPauseStartTime;
	}
	
	

	public void pauseTimer(){
		mCurrentTimerStatus = TimerStatus.Pause;
		mPauseStartTime = System.currentTimeMillis();
		mHandler.removeCallbacks(updateTimer);
	}
	
	public void stopTimer(){
		mHandler.removeCallbacks(updateTimer);
		// Zeroing the fields makes the next startTimer begin a fresh count instead of resuming.
		mStartTime = 0L;
		mPauseTime = 0L;
		mPauseStartTime = 0L;
		mCurrentTime = 0L;
		mCurrentTimerStatus = TimerStatus.Stop;
	}
	
	public TimerStatus getStatus(){
		return mCurrentTimerStatus;
	}
	
	private Runnable updateTimer = new Runnable(){
		@Override
		public void run() {
			mCurrentTime = System.currentTimeMillis() - mPauseTime - mStartTime;					
			String time = MyApplication.getFormatTime(mTimeFormat, mCurrentTime);
			if (mListener != null){
				mListener.onUpdateTimer(time, mCurrentTime);
			}
			// Reposts itself, so ticks continue until pauseTimer or stopTimer removes the
			// callback.
			mHandler.postDelayed(updateTimer, mDelayTime);
		}		
	};
	
	/**
	 * Bound to the Looper of the thread that constructs the timer, so it must be built on a Looper
	 * thread, usually the main one, and the listener runs there.
	 */
	private Handler mHandler = new Handler();
	
	public long getCurrentTimer(){
		// Only updated on ticks, so it can lag the clock by up to one interval, for example 1000
		// ms with Seconds.
		return mCurrentTime;		
	}
	
	public void setOnUpdateTimer(OnUpdateTimer listener){
		this.mListener = listener;		
	}
	
}
