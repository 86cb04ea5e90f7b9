/*
 * Holds the settings of one on-screen touch mapping: its position and radius, the controller and
 * key codes it produces, bit flags, movement speed tuning and the pointer id assigned to it.
 * Everything is plain fields with getters and setters; the only logic is the two flag tests and
 * toString.
 */
package com.brisato.lib.controller;

public class TouchData{
		/**
		 * These are the values defined for type; setType accepts any int without checking.
		 */
		public  static final int TYPE_STICK = 1;
		public 	static final int TYPE_TOUCH = 2;
		
		// 锁定按钮
		public static final int FLAG_LOCK_BUTTON = 0x01;
		// 持续按住持续发送Keydown
		public static final int FLAG_CONTINUES = 0x01 << 1;
		
		private int controllerKey;
		private int type;
		private float touchX = 0f;
		private float touchY = 0f;
		private float radius = 0f;
		private int focus = 0;
		private String field;
		/**
		 * Bit set combining FLAG_LOCK_BUTTON (1) and FLAG_CONTINUES (2); for example 3 sets both.
		 */
		private int flag;
		
		/**
		 * Three independent key codes that default to 0; none is derived from another.
		 */
		private int google_keycode = 0; 
		private int brisato_keycode = 0;
		// 附加键值
		private int attach_keycode = 0;
		// 移速
		private int moveSpeedStep = 20;
		/**
		 * Default tuning values: step 20, sensitivity 15, slow step 5, slow sensitivity 30; no
		 * setter checks ranges.
		 */
		private int moveSpeedSen = 15;
		/**
		 * Defaults to -1, unlike the other tuning values, and is only read back through its
		 * getter.
		 */
		private float moveSpeedPoint = -1;
		// 减速
		private int moveSpeedSlowStep = 5;
		private int moveSpeedSlowSen = 30;
		// 手指ID
		private int touchId = -1;

		
		
		public int getAttachKeycode() {
			return attach_keycode;
		}
		public void setAttachKeycode(int attach_keycode) {
			this.attach_keycode = attach_keycode;
		}
		public int getGoogleKeycode() {
			return google_keycode;
		}
		public void setGoogleKeycode(int google_keycode) {
			this.google_keycode = google_keycode;
		}
		
		public int getBrisatoKeycode() {
			return brisato_keycode;
		}
		public void setBrisatoKeycode(int brisato_keycode) {
			this.brisato_keycode = brisato_keycode;
		}

		public int getControllerKey() {
			return controllerKey;
		}
		public void setControllerKey(int controllerKey) {
			this.controllerKey = controllerKey;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public float getTouchX() {
			return touchX;
		}
		public void setTouchX(float touchX) {
			this.touchX = touchX;
		}
		public float getTouchY() {
			return touchY;
		}
		public void setTouchY(float touchY) {
			this.touchY = touchY;
		}
		public float getRadius() {
			return radius;
		}
		public void setRadius(float radius) {
			this.radius = radius;
		}
		public int getFocus() {
			return focus;
		}
		public void setFocus(int focus) {
			this.focus = focus;
		}
		public String getField() {
			return field;
		}
		public void setField(String field) {
			this.field = field;
		}
		
		public int getTouchId() {
			return touchId;
		}
		public void setTouchId(int touchId) {
			this.touchId = touchId;
		}
		
		
		public int getFlag() {
			return flag;
		}
		public void setFlag(int flag) {
			this.flag = flag;
		}
		/**
		 * Tests bit 0 alone: flag 2 gives false here but true in isContinuesMode.
		 */
		@SuppressWarnings("unused")
		public boolean isLockButton(){
			return (flag & 0x01) > 0;
		}
		
		/**
		 * 0x01<<1 equals FLAG_CONTINUES, so this is true whenever bit 1 is set, whatever bit 0
		 * holds.
		 */
		public boolean isContinuesMode(){
			return (flag & 0x01<<1) > 0;
		}
		
		
		public float getMoveSpeedPoint() {
			return moveSpeedPoint;
		}
		/**
		 * Returns the same field as getMoveSpeedStep; getMoveSlowStep, getMoveSen and
		 * getMoveSlowSen likewise mirror the getMoveSpeed* getters below.
		 */
		@SuppressWarnings("unused")
		public int getMoveStep(){
			return moveSpeedStep;
		}
		@SuppressWarnings("unused")
		public int getMoveSlowStep(){
			return moveSpeedSlowStep;
		}
		@SuppressWarnings("unused")
		public int getMoveSen(){
			return moveSpeedSen;
		}
		@SuppressWarnings("unused")
		public int getMoveSlowSen(){
			return moveSpeedSlowSen;
		}
		public int getMoveSpeedStep() {
			return moveSpeedStep;
		}
		public void setMoveSpeedStep(int moveSpeedStep) {
			this.moveSpeedStep = moveSpeedStep;
		}
		public int getMoveSpeedSen() {
			return moveSpeedSen;
		}
		public void setMoveSpeedSen(int moveSpeedSen) {
			this.moveSpeedSen = moveSpeedSen;
		}
		public int getMoveSpeedSlowStep() {
			return moveSpeedSlowStep;
		}
		public void setMoveSpeedSlowStep(int moveSpeedSlowStep) {
			this.moveSpeedSlowStep = moveSpeedSlowStep;
		}
		public int getMoveSpeedSlowSen() {
			return moveSpeedSlowSen;
		}
		public void setMoveSpeedSlowSen(int moveSpeedSlowSen) {
			this.moveSpeedSlowSen = moveSpeedSlowSen;
		}
		public void setMoveSpeedPoint(float moveSpeedPoint) {
			this.moveSpeedPoint = moveSpeedPoint;
		}
		@Override
		public String toString() {
			// Lists every field; touchX and touchY appear as stored, with no scaling.
			return "TouchData [controllerKey=" + controllerKey + ", type="
					+ type + ", touchX=" + touchX + ", touchY=" + touchY
					+ ", radius=" + radius + ", focus=" + focus + ", field="
					+ field + ", flag=" + flag + ", google_keycode="
					+ google_keycode + ", brisato_keycode=" + brisato_keycode
					+ ", attach_keycode=" + attach_keycode + ", moveSpeedStep="
					+ moveSpeedStep + ", moveSpeedSen=" + moveSpeedSen
					+ ", moveSpeedPoint=" + moveSpeedPoint
					+ ", moveSpeedSlowStep=" + moveSpeedSlowStep
					+ ", moveSpeedSlowSen=" + moveSpeedSlowSen + ", touchId="
					+ touchId + "]";
		}
	}
