package com.draralin.record.model;

import java.io.Serializable;

/**
 * The signed-in user as the local store keys its rows ("cyLoginModel" in the settings).
 */
public class LoginModel implements Serializable {
    private int uid;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
