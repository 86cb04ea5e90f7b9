/*
 * Turns analogue stick positions into simulated D-pad key events. getKeyEvent reads the configured
 * stick's x/y from a StickEvent, throttles the input, filters it by player and classifies the
 * position into one of eight direction codes with getKeyCode. computeKeyEvent then compares the
 * new direction with the previous one through the shared state table, which fillState fills. From
 * that it emits key-up events for keys no longer needed, key-down events for newly needed keys
 * and, in repeat mode, timed key-downs for keys still held. lastKeyCode, lastSendTime and
 * lastHandleTime carry direction and timing from one call to the next, so each instance keeps its
 * own history for one stick.
 */
package com.brisato.lib.controller;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 
 * 摇杆转换器，将摇杆事件转换为按键模拟
 * 
 */
public class StickSimTranslator {
	private static final boolean D = false;
	// 摇杆一圈可以映射成几个方向
	private int mDirNum = 0;
	// 模拟摇杆的方式 0连点   1 单触
	private int mMode = 0;
	// 玩家序列 -1表示所有 
	private int mPlayerOrder = -1;
	// 摇杆位置  0左摇杆  1右摇杆
	private int mStickPos = 0;
	// 上次处理的keycode
	private int lastKeyCode = -1;
	// 记录当前状态，-1表示没有动作， 0表示抬起 ， 1表示持续 ， 2表示按下
	private int[] state = new int[64];
	// 方向码 0向左 1左下 2向下 3右下 4向右  5右上 6向上  7左上
	public static final int  DIR_LEFT = 0;
	/**
	 * Direction codes double as row indices into index[], so they must stay within 0..7 to pass
	 * fillState's range check.
	 */
	public static final int  DIR_DOWN_LEFT = 1;
	public static final int  DIR_DOWN = 2;
	public static final int  DIR_DOWN_RIGHT = 3;
	public static final int  DIR_RIGHT = 4;
	public static final int  DIR_UP_RIGHT = 5;
	public static final int  DIR_UP = 6;
	public static final int  DIR_UP_LEFT = 7;
	// 8个方向各自对应的按键，-1表示无
	private int[][] index = new int[8][2];
	// 连点模式的连点间隔
	private long mIntervalTime = -1;
	// 上次连点发送时间
	private long lastSendTime = -1;
	// 待发送的按键列表
	private List<KeyEvent> mSendKeyList = new ArrayList<KeyEvent>();
	// 自己记录最后一个处理的摇杆事件时间
	private long lastHandleTime = -1;
	
	/**
	 * Only dirNum 1 enables the diagonal directions in getKeyCode; any other value gives the four
	 * axis directions alone. intervalTime is in milliseconds, compared against differences of
	 * System.currentTimeMillis().
	 */
	public StickSimTranslator(int dirNum , int mode ,int stickPos , long intervalTime , int playerOrder){
		mDirNum = dirNum;
		mMode = mode;
		mPlayerOrder = playerOrder;
		mStickPos = stickPos;
		// -1 means no action; the array is large enough to be indexed directly by the D-pad key
		// codes.
		Arrays.fill(state, -1);
		mIntervalTime  = intervalTime;
		
		// Diagonals list the vertical key first and the horizontal key second; single directions
		// leave the second slot -1, which fillState skips.
		index[DIR_DOWN][0] = KeyEvent.KEYCODE_DPAD_DOWN;
		index[DIR_DOWN][1] = -1;
		index[DIR_DOWN_LEFT][0] = KeyEvent.KEYCODE_DPAD_DOWN ;
		index[DIR_DOWN_LEFT][1] = KeyEvent.KEYCODE_DPAD_LEFT;
		index[DIR_LEFT][0] = KeyEvent.KEYCODE_DPAD_LEFT;
		index[DIR_LEFT][1] = -1;
		index[DIR_UP_LEFT][0] = KeyEvent.KEYCODE_DPAD_UP;
		index[DIR_UP_LEFT][1] = KeyEvent.KEYCODE_DPAD_LEFT;
		index[DIR_UP][0] = KeyEvent.KEYCODE_DPAD_UP;
		index[DIR_UP][1] = -1;
		index[DIR_DOWN_RIGHT][0] = KeyEvent.KEYCODE_DPAD_DOWN ;
		index[DIR_DOWN_RIGHT][1] = KeyEvent.KEYCODE_DPAD_RIGHT;
		index[DIR_RIGHT][0] = KeyEvent.KEYCODE_DPAD_RIGHT;
		index[DIR_RIGHT][1] = -1;
		index[DIR_UP_RIGHT][0] = KeyEvent.KEYCODE_DPAD_UP;
		index[DIR_UP_RIGHT][1] = KeyEvent.KEYCODE_DPAD_RIGHT;
	}
	
	private void printKeyEvent(KeyEvent[] keys){
		if(keys == null || keys.length == 0){
			return;
		}
		GlobalLog.d("********** STICKSIM LIST ***********");
		for(KeyEvent ev : keys){
			GlobalLog.d("STICKSIM KEY: " +ev );
		}
		GlobalLog.d("********** STICKSIM LIST ***********");
	}
	
	private void printState(){
		String content = "";
		// KEYCODE_DPAD_UP through KEYCODE_DPAD_RIGHT are consecutive key codes (up, down, left,
		// right), so this range covers exactly the four D-pad keys; computeKeyEvent walks the same
		// range.
		for(int i = KeyEvent.KEYCODE_DPAD_UP ; i < KeyEvent.KEYCODE_DPAD_RIGHT + 1;i++){
			content += (state[i] + " ");
		}
		GlobalLog.d("STATE: " + content);
	}
	
	/**
	 * Returns the key events to inject for this sample, or null when there is nothing to send;
	 * computeKeyEvent may also return an empty array.
	 */
	public  KeyEvent[] getKeyEvent(StickEvent ev){
		KeyEvent[] events = null;
		// Input arriving within 200 ms of the last accepted event is dropped, except a return to
		// centre. The time is recorded
		// before the player filter, so another player's stick event also restarts the window; a
		// null event does not.
		if(System.currentTimeMillis() - lastHandleTime < 200 && (ev == null
				|| (mStickPos == 0 ? getKeyCode(ev.getRawLX() , ev.getRawLY()) : getKeyCode(ev.getRawRX() , ev.getRawRY())) != -1)){
			return null;
		}
		if(ev == null){
			return null;
		}else{
			lastHandleTime = System.currentTimeMillis();
		}
		// 只处理指定玩家的摇杆事件
		if(mPlayerOrder != -1){
			if(ev.getPlayerOrder() != mPlayerOrder){
				return null;
			}
		}
		// mStickPos 0 reads the left stick; any other value reads the right stick.
		int curKeyCode = -1;
		if(mStickPos == 0){
			curKeyCode = getKeyCode(ev.getRawLX() , ev.getRawLY());
		}else{
			curKeyCode = getKeyCode(ev.getRawRX() , ev.getRawRY());
		}
		// 两个方向都处于中间
		if(curKeyCode == -1 && lastKeyCode == -1){   
			return events;        
		}
		// 本次和上次处于同一个方向，并且为连续模式   等待时间到了  所以给出方向指令
		else if(lastKeyCode == curKeyCode && mMode==0 && System.currentTimeMillis() - lastSendTime >= mIntervalTime){ /** 连点模式，触发间隔到了，发送一个次 **/
			events = computeKeyEvent(curKeyCode, lastKeyCode);
		}
		// 位于同一个方向,并且是不连续模式，不发送任何指令
		else if(lastKeyCode == curKeyCode && mMode == 1){                             
			// Single mode sends nothing while the direction is unchanged, so a held direction
			// produces one key-down only.
			events = null;       
		}
		// 方向已经变化
		else{                                /** 方向变化指令 **/
			// Also reached for a held direction in repeat mode before the interval elapses;
			// computeKeyEvent then returns null through its own interval check.
			events = computeKeyEvent(curKeyCode, lastKeyCode);
		}
		// Updated on every path past the centre check, including the single-mode no-op, so the
		// next call compares against this sample.
		lastKeyCode = curKeyCode;
		return events;
	}
	
	/**
	 *  计算当前的keymap
	 * @param curKeyCode 本次和上次处理的方向
	 * @param lastKeyCode
	 */
	private synchronized KeyEvent[] computeKeyEvent(int curKeyCode , int lastKeyCode){
		KeyEvent[] events = null;
		if(curKeyCode == -1 && lastKeyCode == -1){
			return null;
		}
		// 连点模式下，上次那次触发时间未到， 那么当前持续动作不予理睬
		if(lastKeyCode == curKeyCode && mMode==0 && System.currentTimeMillis() - lastSendTime < mIntervalTime){ 
			return null;
		}
		
		// The table is rebuilt each time: fillState(last, true) marks the previous direction's
		// keys 0 (release), then fillState(cur, false) turns keys shared with it into 1 (held) and
		// marks new keys 2 (press). Example: last DOWN_LEFT, cur DOWN gives DOWN=1 and LEFT=0, so
		// single mode emits only ACTION_UP for LEFT.
		mSendKeyList.clear();
		Arrays.fill(state, -1);
		fillState(lastKeyCode , true);
		fillState(curKeyCode , false);
		// 发送状态   0 放   1 持续   2 按
		// 连点模式下持续状态按间隔重复发送按下，单触模式下只发送放和按
		// 当前为摇杆连点模式，并且本次触发与上次触发的键值相同
		if(lastKeyCode == curKeyCode && mMode==0){   /** 连点模式下 **/
			// Every held key gets a fresh ACTION_DOWN; for cur = last = UP_RIGHT that is two
			// events, UP then RIGHT.
			for(int i = KeyEvent.KEYCODE_DPAD_UP  ; i < KeyEvent.KEYCODE_DPAD_RIGHT + 1 ; i++){
				if(state[i] == 1){        // 添加连点事件
					lastSendTime = System.currentTimeMillis();
					mSendKeyList.add(ControllerKeyEvent.getKeyEvent2(KeyEvent.ACTION_DOWN , i));
					if(D){
						GlobalLog.d("Same Code Gen Div :: Add Div Command" + " keycode= " + i);
					}
				}
			}
		}
		// 当前摇杆动作与上次动作不同,或者当前不是连点摇杆
		else if(lastKeyCode != curKeyCode || mMode==1){    /** 非连点 或者  方向变化 **/
			
			// Events come out in key-code order, not releases first: last RIGHT, cur LEFT yields
			// ACTION_DOWN LEFT before ACTION_UP RIGHT.
			for(int i = KeyEvent.KEYCODE_DPAD_UP ; i < KeyEvent.KEYCODE_DPAD_RIGHT + 1 ; i++){
				if(state[i] == 1){    // 持续
					// 添加分割
					if(mMode == 0 ){   
						if(System.currentTimeMillis() - lastSendTime >= mIntervalTime){
							lastSendTime = System.currentTimeMillis();
							mSendKeyList.add(ControllerKeyEvent.getKeyEvent2(KeyEvent.ACTION_DOWN , i));
							if(D){
								GlobalLog.d("Code Change Gen Div :: Add Div Command" + " keycode= " + i);
							}
						}
					}
					// 非连点摇杆不进行任何处理
				}else if(state[i] == 2){   // 按下
					mSendKeyList.add(ControllerKeyEvent.getKeyEvent2(KeyEvent.ACTION_DOWN , i));
					if(D){
						GlobalLog.d("Add Down Command" + " keycode= " + i);
					}
				}else if(state[i] == 0){  // 抬起
					mSendKeyList.add(ControllerKeyEvent.getKeyEvent2(KeyEvent.ACTION_UP , i));
					if(D){
						GlobalLog.d("Add Up Command" + " keycode= " + i);
					}
				}
			}
		}
		
		// When no key qualifies, the result is an empty array rather than null. The list is reused
		// across calls, and toArray copies its contents into a new array.
		events = mSendKeyList.toArray(new KeyEvent[this.mSendKeyList.size()]);	
		if(D){
			if(events!=null && events.length!=0){
				GlobalLog.d("JOYSTICK SIM NEED SEND KEY EVENT , COUNT = [" + events.length + "] ST!!!!!!!");
			}
		}
		return events;
	}
	// 0放   1持续   2按
	private void fillState(int keyCode , boolean last){
		// Centre (-1) and any code outside 0..7 leave the table untouched, so a return to centre
		// only releases the previous keys.
		if(keyCode < 0 || keyCode >= 8){
			return;
		}
		int[] idxs = index[keyCode];
		for(int idx : idxs){
			if(idx != -1){
				if(state[idx] == -1){
					if(last){
						state[idx] = 0;
					}else{
						state[idx] = 2;
					}
				}else if(state[idx] == 0){
					state[idx] = 1;
				}else{
					// Any other existing value is only logged and left unchanged.
					GlobalLog.e("WHY REACH THIS STATE? "+state[idx]);
				}
			}
		}
	}
	
	

	/**
	 * Positive y maps to DOWN. There is no dead zone here: any non-zero offset yields a direction
	 * and only (0,0) returns -1.
	 */
	public int getKeyCode(int x , int y){
		int keyCode = -1;
		int absX = Math.abs(x);
		int absY = Math.abs(y);
		// 八方向判定
		if(mDirNum == 1){
			// 0.58 and 1.732 approximate tan 30° and tan 60°, so diagonals cover the middle 30° of
			// each quadrant. A zero absX gives infinity or NaN, neither of which is in range, so
			// axis input falls through. Example: x=100, y=80 gives 0.8, which is DOWN_RIGHT.
			float atemp = (float)absY / (float)absX;
			if(atemp < 1.732 && atemp > 0.58){
				if(x > 0 && y > 0){
					keyCode = DIR_DOWN_RIGHT;
				}else if(x > 0 && y < 0){
					keyCode = DIR_UP_RIGHT;
				}else if(x < 0 && y > 0){
					keyCode = DIR_DOWN_LEFT;
				}else if(x < 0 && y < 0){
					keyCode = DIR_UP_LEFT;
				}
				return keyCode;
			}
		}
		
		if(x == 0 && y > 0){
			keyCode = DIR_DOWN;
		}else if(x == 0 && y < 0){
			keyCode = DIR_UP;
		}else if(x > 0 && y == 0){
			keyCode = DIR_RIGHT;
		}else if(x < 0 && y == 0){
			keyCode = DIR_LEFT;
		}else if(x > 0){
			if(y > 0){
				if(absX >= absY){
					keyCode = DIR_RIGHT;
				}else{
					keyCode = DIR_DOWN;
				}
			}else if(y < 0){
				if(absX >= absY){
					keyCode = DIR_RIGHT;
				}else{
					keyCode = DIR_UP;

				}
			}
		}else if(x < 0){
			if(y > 0){
				if(absX >= absY){
					keyCode = DIR_LEFT;
				}else{
					keyCode = DIR_DOWN;
				}
			}else if(y < 0){
				if(absX >= absY){
					keyCode = DIR_LEFT;
				}else{
					keyCode = DIR_UP;
				}
			}
		}
		return keyCode;
	}
	
	/**
	 * Inclusive square of ±15 on both axes: (15,-15) is central, (16,0) is not.
	 */
	public static boolean isInCentral(int x ,int y){
		return x >= -15 && x <=15 && y >= -15 && y<= 15;
	}
}
