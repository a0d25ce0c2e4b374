/*
 * Test screen that starts WeChat Pay or Alipay recharges. A button click asks ImplPayPresenter for
 * an order, onSuccess receives it and uses the request code to pick the channel, and a background
 * thread hands a WeChat order to the WeChat SDK. Request codes 1 and 2 are the only link between a
 * click and its result, so they must stay distinct. The wxApi registered in onCreate must exist
 * before any order arrives.
 */
package com.draralin.record.pay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.draralin.record.R;
import com.draralin.record.constant.Constant;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.pay.alipay.AliPayResult;
import com.draralin.record.pay.wxpay.RechargeDto;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class TestPayActivity extends BaseActivity{
    private ImplPayPresenter presenter;

    private IWXAPI wxApi;
    /**
     * Request codes passed to the presenter and matched in onSuccess: 1 routes a result to WeChat,
     * 2 to Alipay.
     */
    private  int wxPayRequestCode = 1;
    private  int aliPayRequestCode = 2;
    private String tag = TestPayActivity.class.getSimpleName();
    EditText amountInput;
    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return  R.layout.ac_test_pay;
    }

    /**
     * Starts a new thread that dismisses the dialogs.
     */
    private void startAliPayThread(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                dismissDialogs();

            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void startWxPayThread(final RechargeDto rechargeDto) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                // Copies the server's prepay fields from RechargeDto into the WeChat PayReq;
                // packageValue is the fixed text "Sign=WXPay" rather than a server value.
                PayReq payReq = new PayReq();
                payReq.appId = rechargeDto.getAppid();
                payReq.partnerId = rechargeDto.getMch_id();
                payReq.prepayId = rechargeDto.getPrepay_id();
                payReq.nonceStr = rechargeDto.getNonce_str();
                payReq.timeStamp = rechargeDto.getTimeStamp();
                payReq.packageValue = "Sign=WXPay";
                payReq.sign = rechargeDto.getSign();
                // The boolean from sendReq is only logged; no payment outcome is read here.
                boolean result = wxApi.sendReq(payReq);

                LogUtils.log(tag,"========微信支付结果:"+result);

                dismissDialogs();

            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering with Constant.wxAppId happens before initData wires the buttons, so wxApi is
        // set before any order can arrive.
        wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), null);
        wxApi.registerApp(Constant.wxAppId);



        initData();
        initView();
    }

    @Override
    public void initData() {


        // This activity is the BaseView the presenter sends its requests with.
        presenter = new ImplPayPresenter(this);


        amountInput = findViewById(R.id.etAmount);

        findViewById(R.id.btnWXPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product id sent is "0.01", from String.valueOf(0.01); the amountInput text
                // is not read.
                presenter.requestWxPayOrder(wxPayRequestCode,String.valueOf(0.01));
            }
        });

        findViewById(R.id.btnALiPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.requestAliPayOrder(aliPayRequestCode,String.valueOf(0.01));
            }
        });


    }

    @Override
    public void initView() {

    }

    @Override
    public void onSuccess(BaseModel data, int requestCode) {
        // data.getData() is cast to the type the matching presenter request decoded: RechargeDto
        // for code 1, String for code 2. Any other code is ignored.
        if(wxPayRequestCode==requestCode){

            startWxPayThread((RechargeDto)data.getData());
            return;
        }
        if(aliPayRequestCode==requestCode){


            startAliPayThread((String)data.getData());
            return;
        }



    }

    @Override
    public void onNetworkError(int requestCode) {
        // Network errors only dismiss the dialogs; nothing is shown to the user.
        dismissDialogs();

    }

    @Override
    public void onError(int code, String msg, int type) {

        dismissDialogs();

        if (TextUtils.isEmpty(msg)) {
            return;
        }

    }

    /**
     * The lint suppression covers a non-static Handler, which keeps a reference to this activity
     * while messages are pending.
     */
    @SuppressLint("HandlerLeak")
    private Handler alipayHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message code 1 carries the Alipay result map in msg.obj, which AliPayResult
                // reads into status, result and memo.
                case 1: {


                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The toast appends payResult's toString, which shows resultStatus, memo
                        // and result.
                        ToastUtil.getInstance().show(TestPayActivity.this,"支付成功"+payResult);
                    } else {
                        ToastUtil.getInstance().show(TestPayActivity.this,"支付失败"+payResult);
                    }
                    break;
                }

                default:
                    break;
            }
        };
    };

}
