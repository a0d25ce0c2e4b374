/*
 * Builds recharge order requests for the signed-in user and sends them through the inherited
 * postRequest, choosing the result type per payment channel. The caller's requestCode travels with
 * each request, and TestPayActivity.onSuccess compares it to decide which channel a result belongs
 * to.
 */
package com.draralin.record.pay;

import com.draralin.record.MyApp;
import com.draralin.record.constant.UrlCenter;
import com.draralin.record.core.BasePresenter;
import com.draralin.record.core.BaseView;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.pay.wxpay.RechargeDto;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ImplPayPresenter extends BasePresenter implements IPayPresenter {
    BaseView view2;
    public ImplPayPresenter(BaseView view) {
        super(view);
        this.view2 = view;
    }

    /**
     * The Alipay order is decoded as BaseModel<String>, so TestPayActivity.onSuccess casts its
     * data to String.
     */
    public void requestAliPayOrder(int requestCode,String appTypeId) {
        Type type2 = new TypeToken<BaseModel<String>>() {
        }.getType();

        HashMap<String, String> param = new HashMap<>();

        // With no signed-in user the method returns without sending anything, so the view gets no
        // callback at all.
        if(MyApp.currentUser == null){
            return;
        }
        param.put("productId",appTypeId);
        param.put("appType","15");
        param.put("userId",""+MyApp.currentUser.getUserId());
        param.put("sanbox","1");

        postRequest(type2,UrlCenter.rechargeAlipayUrl,param,view2,requestCode);
    }
    /**
     * Uses the same parameters as the Alipay order, but posts to the WeChat URL and decodes the
     * reply as BaseModel<RechargeDto>.
     */
    public void requestWxPayOrder(int requestCode,String appTypeId) {

        Type type2 = new TypeToken<BaseModel<RechargeDto>>() {
        }.getType();

        HashMap<String, String> param = new HashMap<>();

        if(MyApp.currentUser == null){
            return;
        }
        param.put("productId",appTypeId);
        param.put("appType","15");
        param.put("userId",""+MyApp.currentUser.getUserId());
        param.put("sanbox","1");

        postRequest(type2,UrlCenter.rechargeWeixinUrl,param,view2,requestCode);
    }
}
