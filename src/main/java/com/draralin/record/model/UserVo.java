/*
 * Carries one user's account, device, login and usage-quota data as a mutable Serializable bean,
 * filled through setters after the no-arg constructor and read back through getters, with no
 * checks or derived values. Most Long counters are initialised to 0L, so a fresh instance reports
 * zero for them, while userId, storageSpaceTotalSize, the Integer fields, dates, strings and the
 * MAC list start as null. Dates and the list are stored and returned by reference, so changes made
 * through a getter's result alter this object. toString renders most fields and masks only the
 * password.
 */
package com.draralin.record.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 用户信息
 */
public class UserVo implements Serializable {
    /**
     * Fixed at 1L, so a serialized stream whose class description lacks some of these fields still
     * reads back. Such fields get their type default, which is null for the wrappers rather than
     * 0L, because field initialisers do not run on deserialization. Changing this value makes
     * every stream written with 1L unreadable.
     */
    private static final long serialVersionUID = 1L;
    // 主键ID
    private Long userId;
    // 用户名
    private String username;
    // 密码
    private String password;
    // 性别
    private Integer gender;
    //出生日期
    private Date birthday;
    // 注册时间
    private Date register_time;
    // 最后登入时间
    private Date last_login_time;
    // 最后登入IP
    private String last_login_ip;
    // 用户等级ID
    private Integer user_level_id;
    // 用户昵称或网络名称
    private String nickname;
    // 用户手机号码
    private String mobile;
    // 注册IP
    private String register_ip;
    // 头像URL
    private String avatar;
    // 微信登入openid
    private String weixin_openid;
    // qq登入openid
    private String qq_openid;
    // 微博登入uid
    private String weibo_uid;
    // facebook登入openid
    private String facebook_openid;
    // 手机系统Version
    private String deviceSysVersion;
    // 手机型号
    private String systemModel;
    // 手机的产品（厂商）
    private String deviceBrand;
    // APP版本
    private String appVersion;
    // 手机系统语言
    private String systemLanguage;
    // APP语言
    private String appLanguage;
    // 标记
    private String mark;
    // 绑定的mac列表
    private List<String> bindMacs;
    //中英文语音识别可用时长
    private Long timeLongZhEn=0L;
    //其他语音识别可用时长
    private Long timeLongOther=0L;

    /**
     * Defaults to 0L like the other duration counters; nothing in this class computes it from the
     * buy or subscription durations, and toString does not print it.
     */
    private Long enableTimeLong=0L;
    //购买有效期结束时间
    private Date buyExpireTime;
    //订阅有效期结束时间
    private Date subExpireTime;
    //存储空间总容量
    private Long storageSpaceTotalSize;
    //存储空间已用容量
    private Long storageSpaceUsedSize=0L;

    //订阅的可用时长
    private Long timeLongSub=0L;
    //订阅安排下次重置Quota的时间
    private Date subNextResetTime;
    //订阅年数
    private Long subYear=0L;
    //订阅月数
    private Long subMonth=0L;

    //权益总的购买可用时长
    private Long sumTimeLongBuy=0L;
    //权益总的订阅可用时长
    private Long sumTimeLongSub=0L;
    //(还可用)购买的可用时长
    private Long timeLongBuy=0L;


    /**
     * Field initialisers run right after this super() call, so a new instance holds 0L in the
     * initialised counters and null everywhere else. For example, getTimeLongBuy() returns 0 while
     * getStorageSpaceTotalSize() returns null.
     */
    public UserVo() {
        super();
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Returns the stored list itself, or null if none was set; adding or removing entries through
     * the result changes this object.
     */
    public List<String> getBindMacs() {
        return bindMacs;
    }

    /**
     * Returns the stored Date itself, so calling setTime on the result changes this object's
     * birthday; the same holds for every Date getter here.
     */
    public Date getBirthday() {
        return birthday;
    }

    public Date getBuyExpireTime() {
        return buyExpireTime;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getDeviceSysVersion() {
        return deviceSysVersion;
    }

    public Long getEnableTimeLong() {
        return enableTimeLong;
    }

    public String getFacebook_openid() {
        return facebook_openid;
    }

    public Integer getGender() {
        return gender;
    }

    public String getLast_login_ip() {
        return last_login_ip;
    }

    public Date getLast_login_time() {
        return last_login_time;
    }

    public String getMark() {
        return mark;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }

    public String getQq_openid() {
        return qq_openid;
    }

    public String getRegister_ip() {
        return register_ip;
    }

    public Date getRegister_time() {
        return register_time;
    }

    /**
     * Returns null until set, unlike getStorageSpaceUsedSize, which starts at 0; unboxing this
     * into a long before it is set throws NullPointerException.
     */
    public Long getStorageSpaceTotalSize() {
        return storageSpaceTotalSize;
    }

    public Long getStorageSpaceUsedSize() {
        return storageSpaceUsedSize;
    }

    public Date getSubExpireTime() {
        return subExpireTime;
    }

    public Long getSubMonth() {
        return subMonth;
    }

    public Date getSubNextResetTime() {
        return subNextResetTime;
    }

    public Long getSubYear() {
        return subYear;
    }

    public Long getSumTimeLongBuy() {
        return sumTimeLongBuy;
    }

    public Long getSumTimeLongSub() {
        return sumTimeLongSub;
    }

    public String getSystemLanguage() {
        return systemLanguage;
    }

    public String getSystemModel() {
        return systemModel;
    }

    /**
     * No relation between this value and sumTimeLongBuy is enforced here; each is only what its
     * setter last stored.
     */
    public Long getTimeLongBuy() {
        return timeLongBuy;
    }

    public Long getTimeLongOther() {
        return timeLongOther;
    }

    public Long getTimeLongSub() {
        return timeLongSub;
    }

    public Long getTimeLongZhEn() {
        return timeLongZhEn;
    }

    public Long getUserId() {
        return userId;
    }

    public Integer getUser_level_id() {
        return user_level_id;
    }

    public String getUsername() {
        return username;
    }

    public String getWeibo_uid() {
        return weibo_uid;
    }

    public String getWeixin_openid() {
        return weixin_openid;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * in this object.
     */
    public void setBindMacs(List<String> bindMacs) {
        this.bindMacs = bindMacs;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setBuyExpireTime(Date buyExpireTime) {
        this.buyExpireTime = buyExpireTime;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setDeviceSysVersion(String deviceSysVersion) {
        this.deviceSysVersion = deviceSysVersion;
    }

    public void setEnableTimeLong(Long enableTimeLong) {
        this.enableTimeLong = enableTimeLong;
    }

    public void setFacebook_openid(String facebook_openid) {
        this.facebook_openid = facebook_openid;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public void setLast_login_ip(String last_login_ip) {
        this.last_login_ip = last_login_ip;
    }

    public void setLast_login_time(Date last_login_time) {
        this.last_login_time = last_login_time;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setQq_openid(String qq_openid) {
        this.qq_openid = qq_openid;
    }

    public void setRegister_ip(String register_ip) {
        this.register_ip = register_ip;
    }

    public void setRegister_time(Date register_time) {
        this.register_time = register_time;
    }

    public void setStorageSpaceTotalSize(Long storageSpaceTotalSize) {
        this.storageSpaceTotalSize = storageSpaceTotalSize;
    }

    /**
     * Accepts null, which replaces the 0L default, so a Long counter that starts at 0 can still
     * return null once a setter has stored null.
     */
    public void setStorageSpaceUsedSize(Long storageSpaceUsedSize) {
        this.storageSpaceUsedSize = storageSpaceUsedSize;
    }

    public void setSubExpireTime(Date subExpireTime) {
        this.subExpireTime = subExpireTime;
    }

    public void setSubMonth(Long subMonth) {
        this.subMonth = subMonth;
    }

    public void setSubNextResetTime(Date subNextResetTime) {
        this.subNextResetTime = subNextResetTime;
    }

    public void setSubYear(Long subYear) {
        this.subYear = subYear;
    }

    public void setSumTimeLongBuy(Long sumTimeLongBuy) {
        this.sumTimeLongBuy = sumTimeLongBuy;
    }

    public void setSumTimeLongSub(Long sumTimeLongSub) {
        this.sumTimeLongSub = sumTimeLongSub;
    }

    public void setSystemLanguage(String systemLanguage) {
        this.systemLanguage = systemLanguage;
    }

    public void setSystemModel(String systemModel) {
        this.systemModel = systemModel;
    }

    public void setTimeLongBuy(Long timeLongBuy) {
        this.timeLongBuy = timeLongBuy;
    }

    public void setTimeLongOther(Long timeLongOther) {
        this.timeLongOther = timeLongOther;
    }

    public void setTimeLongSub(Long timeLongSub) {
        this.timeLongSub = timeLongSub;
    }

    public void setTimeLongZhEn(Long timeLongZhEn) {
        this.timeLongZhEn = timeLongZhEn;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setUser_level_id(Integer user_level_id) {
        this.user_level_id = user_level_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWeibo_uid(String weibo_uid) {
        this.weibo_uid = weibo_uid;
    }

    public void setWeixin_openid(String weixin_openid) {
        this.weixin_openid = weixin_openid;
    }

    /**
     * Builds a one-line debug string over most fields; enableTimeLong, buyExpireTime,
     * sumTimeLongBuy, sumTimeLongSub and timeLongBuy are not printed, and a new field appears only
     * if it is appended here by hand.
     */
    @Override
    public String toString() {
        // The password is shown as six asterisks when set and as the text null when absent, so the
        // output reveals only whether one exists: a set password prints password='******' and an
        // unset one prints password='null'. Every other field prints verbatim, and a null value
        // prints as null.
        return "UserVo{" +
                "userId=" + userId +
                ", username='" + username + '\'' +
                ", password='" + (password == null ? null : "******") + '\'' +
                ", gender=" + gender +
                ", birthday=" + birthday +
                ", register_time=" + register_time +
                ", last_login_time=" + last_login_time +
                ", last_login_ip='" + last_login_ip + '\'' +
                ", user_level_id=" + user_level_id +
                ", nickname='" + nickname + '\'' +
                ", mobile='" + mobile + '\'' +
                ", register_ip='" + register_ip + '\'' +
                ", avatar='" + avatar + '\'' +
                ", weixin_openid='" + weixin_openid + '\'' +
                ", qq_openid='" + qq_openid + '\'' +
                ", weibo_uid='" + weibo_uid + '\'' +
                ", facebook_openid='" + facebook_openid + '\'' +
                ", deviceSysVersion='" + deviceSysVersion + '\'' +
                ", systemModel='" + systemModel + '\'' +
                ", deviceBrand='" + deviceBrand + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", systemLanguage='" + systemLanguage + '\'' +
                ", appLanguage='" + appLanguage + '\'' +
                ", mark='" + mark + '\'' +
                ", bindMacs=" + bindMacs +
                ", timeLongZhEn=" + timeLongZhEn +
                ", timeLongOther=" + timeLongOther +
                ", storageSpaceTotalSize=" + storageSpaceTotalSize +
                ", storageSpaceUsedSize=" + storageSpaceUsedSize +
                ", timeLongSub=" + timeLongSub +
                ", subExpireTime=" + subExpireTime +
                ", subNextResetTime=" + subNextResetTime +
                ", subYear=" + subYear +
                ", subMonth=" + subMonth +
                '}';
    }
}
