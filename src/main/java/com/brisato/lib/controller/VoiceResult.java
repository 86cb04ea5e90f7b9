/*
 * Carries one speech-input event: a state code from the constants below, an error text and a
 * recognized text. It converts to and from an Android Bundle under the keys state, errinfo and
 * result.
 */
package com.brisato.lib.controller;

import android.os.Bundle;

public class VoiceResult {
    private int    state;                // 0开始录音；1结束录音；2语音转换成功；3语音转换失败；4出现错误
    private String errinfo;              // 错误信息
    private String result;               // 识别结果

    public static final int START_VOICE  = 0;
    public static final int STOP_VOICE   = 1;
    public static final int SUCC_VOICE   = 2;
    public static final int FAILED_VOICE = 3;
    public static final int ERROR        = 4;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getErrinfo() {
        return errinfo;
    }

    public void setErrinfo(String errinfo) {
        this.errinfo = errinfo;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public VoiceResult(int state, String errinfo, String result) {
        setState(state);
        setErrinfo(errinfo);
        setResult(result);
    }

    /**
     * A Bundle without a state key yields 0, which is START_VOICE. Missing strings come back null.
     */
    public VoiceResult(Bundle bun) {
        this.state = bun.getInt("state");
        this.errinfo = bun.getString("errinfo");
        this.result = bun.getString("result");
    }

    /**
     * Writes the same keys the Bundle constructor reads, so the two round-trip.
     */
    public Bundle getBundle() {
        Bundle bun = new Bundle();
        bun.putInt("state", state);
        bun.putString("errinfo", errinfo);
        bun.putString("result", result);
        return bun;
    }
}
