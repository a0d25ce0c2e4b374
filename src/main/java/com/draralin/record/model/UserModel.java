/*
 * Holds one user's profile as a mutable Serializable bean: an instance made with the default
 * constructor is filled through setters and read back through getters. Nothing is validated or
 * derived except in getAvatarUrl, which filters the stored avatar when it is read. Numeric fields
 * are primitives, so an unset count, flag, time or coordinate reads as 0 rather than null, while
 * an unset string reads as null. No serialVersionUID is declared, so Java serialization derives
 * one from the class shape; adding, removing or retyping a member makes previously serialized
 * instances unreadable.
 */
package com.draralin.record.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 用户实体
 */

public class UserModel implements Serializable {


    /**
     * Returns the stored avatar only when it is non-null, non-empty and starts with the lowercase
     * prefix http, which also admits https; anything else yields null, so callers can treat null
     * as no usable remote image. TextUtils.isEmpty checks for null first, so startsWith never runs
     * on null. Traced: a value starting with https comes back unchanged, a relative path such as
     * /upload/a.png gives null, an empty string gives null, and a value starting with HTTP in
     * capitals gives null because startsWith is case-sensitive.
     */
    public String getAvatarUrl() {
        return !TextUtils.isEmpty(avatar) && avatar.startsWith("http") ? avatar : null;
    }


    /**
     * Every int, long and double field here stays 0 until its setter runs, so a stored 0 cannot be
     * told apart from a value that was never set.
     */
    private int answerNum;
    private String authCompany;
    private String avatar;
    /**
     * The Object-typed fields take part in Java serialization; writing this model throws
     * NotSerializableException if any of them holds a value whose class is not Serializable.
     */
    private Object companyIntro;
    private Object companyPhotos;
    private int completed;
    private String countryCode;
    private long createTime;
    private String email;
    private int id;
    private String identifier;
    private String industry;
    private Object invitationCode;
    private String location;
    private String nationality;
    private String openid;
    private Object productPhotos;
    private int secretSendmemsg;
    private String selfPhotos;
    private int status;
    private int uid;
    private String video;
    private String videoImage;
    private int vipLive;
    private int vipService;
    private int vipTradeehome;
    private String nickname;
    private int sex;
    private String title;
    private String productIntro;
    private double price;
    private String phone;
    private String jobTitle;
    /**
     * Longitude and latitude are doubles declared apart from each other, and both default to 0.0,
     * which is itself a valid coordinate, so a position that was never set looks like one at 0,0.
     */
    private double longitude;
    private int secretMypostlog;
    private int listenNum;
    /**
     * Held exactly as passed to setPassword; nothing in this class transforms or clears it, and it
     * is written out with the rest of the fields on serialization.
     */
    private String password;
    private String lang;
    private String signGps;
    private String clientid;
    private Object terminalId;
    private String companyName;
    private String username;
    private Object companyPhone;
    private double latitude;
    private int secretPostlog10;
    private String selfIntro;
    private long loginTime;

    public int getAnswerNum() {
        return answerNum;
    }

    public String getAuthCompany() {
        return authCompany;
    }

    /**
     * Returns the raw stored value, which may be null, empty or a non-http path; use getAvatarUrl
     * where only an http or https value is acceptable.
     */
    public String getAvatar() {
        return avatar;
    }

    public String getClientid() {
        return clientid;
    }

    public String getCompanyName() {
        return companyName;
    }

    public int getCompleted() {
        return completed;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Returns whatever long the setter stored; the class applies no unit or time-zone conversion
     * to it.
     */
    public long getCreateTime() {
        return createTime;
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getIndustry() {
        return industry;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getLang() {
        return lang;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getListenNum() {
        return listenNum;
    }

    public String getLocation() {
        return location;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNationality() {
        return nationality;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public double getPrice() {
        return price;
    }

    public String getProductIntro() {
        return productIntro;
    }

    public int getSecretMypostlog() {
        return secretMypostlog;
    }

    public int getSecretPostlog10() {
        return secretPostlog10;
    }

    public int getSecretSendmemsg() {
        return secretSendmemsg;
    }

    public String getSelfIntro() {
        return selfIntro;
    }

    public String getSelfPhotos() {
        return selfPhotos;
    }

    public int getSex() {
        return sex;
    }

    public String getSignGps() {
        return signGps;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getVideo() {
        return video;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public int getVipLive() {
        return vipLive;
    }

    public int getVipService() {
        return vipService;
    }

    public int getVipTradeehome() {
        return vipTradeehome;
    }

    public void setAnswerNum(int answerNum) {
        this.answerNum = answerNum;
    }

    public void setAuthCompany(String authCompany) {
        this.authCompany = authCompany;
    }

    /**
     * Stores the value unchecked; the http filtering happens only later, on read, in getAvatarUrl.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setListenNum(int listenNum) {
        this.listenNum = listenNum;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProductIntro(String productIntro) {
        this.productIntro = productIntro;
    }

    public void setSecretMypostlog(int secretMypostlog) {
        this.secretMypostlog = secretMypostlog;
    }

    public void setSecretPostlog10(int secretPostlog10) {
        this.secretPostlog10 = secretPostlog10;
    }

    public void setSecretSendmemsg(int secretSendmemsg) {
        this.secretSendmemsg = secretSendmemsg;
    }

    public void setSelfIntro(String selfIntro) {
        this.selfIntro = selfIntro;
    }

    public void setSelfPhotos(String selfPhotos) {
        this.selfPhotos = selfPhotos;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSignGps(String signGps) {
        this.signGps = signGps;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public void setVipLive(int vipLive) {
        this.vipLive = vipLive;
    }

    public void setVipService(int vipService) {
        this.vipService = vipService;
    }

    public void setVipTradeehome(int vipTradeehome) {
        this.vipTradeehome = vipTradeehome;
    }
}
