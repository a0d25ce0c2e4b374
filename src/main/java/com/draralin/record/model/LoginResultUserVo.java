/*
 * Carries a login result as a token string, a numeric user id and a UserVo, each set and read
 * independently of the others.
 */
package com.draralin.record.model;

import java.io.Serializable;

public class LoginResultUserVo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String token;

    public String getToken()
    {
        return token;
    }

    public UserVo getUser()
    {
        return user;
    }

    public long getUserId()
    {
        return userId;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public void setUser(UserVo user)
    {
        this.user = user;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    /**
     * A primitive long, so an unset id reads as 0 rather than null.
     */
    private long userId;

    private UserVo user;
}
