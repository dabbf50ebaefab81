/*
 * Holds the profile that a third-party login produces. It is Serializable so that WeChatLogin can
 * receive it as a broadcast extra. String fields start empty rather than null. type has no getter
 * and stays null until set.
 */
package com.zenvirix.carguard.base.login.model;

import com.zenvirix.carguard.base.login.LoginManager;

import java.io.Serializable;

public class LoginModel implements Serializable {

    private String avatar = "";
    private String openId = "";
    private LoginManager.LoginType type;
    private String nickName = "";
    private String extra = "";

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setType(LoginManager.LoginType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // A model whose type was never set prints "==type==null".
        return "OtherLoginModel  avatar==" + avatar + "==openId==" + openId + "==nickName==" + nickName + "==type==" + type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
