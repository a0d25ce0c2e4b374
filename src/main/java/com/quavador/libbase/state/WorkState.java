/*
 * Tracks a single status string that starts as idle. The set and is methods cover the values idle,
 * busy and wait. setState and isState accept any string, so a custom state makes all three fixed
 * checks false.
 */
package com.quavador.libbase.state;

import android.text.TextUtils;

public class WorkState {
    private  String state="idle";
    public void setIdle(){
        state="idle";
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setBusy(){
        state="busy";
    }

    public boolean isState(String state){
        return TextUtils.equals(state,this.state);
    }

    public void setWait(){
        state="wait";
    }

    public String getState() {
        return state;
    }

    public boolean isIdle(){
        return TextUtils.equals(state,"idle");
    }

    public boolean isBusy(){
        return TextUtils.equals(state,"busy");
    }

    public boolean isWait(){
        return TextUtils.equals(state,"wait");
    }

}
