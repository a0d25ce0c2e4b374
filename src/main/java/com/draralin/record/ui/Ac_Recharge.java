/*
 * Shows the recharge screen. It loads price tiers from the server, renders them in two grids and
 * two subscription cards, and starts a payment through Alipay, WeChat Pay or Google Play Billing
 * once the user picks a channel in PayChannelChooseDialog. initView registers the WeChat app, the
 * local pay-result receiver and the billing client, and fires the price requests; initData builds
 * adapters over the same lists those requests refill. startPay records productId and routes by
 * channel: server order replies come back through onSuccess, WeChat results through WxPayReceiver,
 * and Google results through GoogleBillingListenerImpl, which ends in refreshUserInfo. onDestroy
 * undoes the receiver and billing connection set up in initView.
 */
package com.draralin.record.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.base.http.MyHttpUtils;
import com.draralin.record.base.model.BaseView;
import com.draralin.record.constant.Constant;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.constant.UrlCenter;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.core.BaseViewList;
import com.draralin.record.core.model.BaseListModel;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.model.PayPriceVo;
import com.draralin.record.model.UserVo;
import com.draralin.record.pay.ImplPayPresenter;
import com.draralin.record.pay.alipay.AliPayResult;
import com.draralin.record.pay.google.GoogleBillHelper;
import com.draralin.record.pay.google.GoogleBillingListener;
import com.draralin.record.pay.google.GoogleBillingManager;
import com.draralin.record.pay.wxpay.RechargeDto;
import com.draralin.record.pay.wxpay.WXResp;
import com.draralin.record.utils.DateUtils;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.ResourcesUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.StringUtils;
import com.draralin.record.utils.ToastUtil;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuexiang.xui.widget.imageview.RadiusImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录笔的充值档位界面
 */
public class Ac_Recharge extends BaseActivity {
    @BindView(R.id.tv_month_price)
    TextView tv_month_price;
    @BindView(R.id.tv_month_price_str)
    TextView tv_month_price_str;
    @BindView(R.id.tv_year_price)
    TextView tv_year_price;
    @BindView(R.id.tv_year_price_str)
    TextView tv_year_price_str;
    @BindView(R.id.tv_year_price_old)
    TextView tv_year_price_old;
    @BindView(R.id.tv_month_price_old)
    TextView tv_month_price_old;
    /**
     * Switches which grid is visible; its listener is attached in setupChannelMenu.
     */
    @BindView(R.id.menu)
    RadioGroup menu;
    @BindView(R.id.rb_other)
    RadioButton rb_other;
    @BindView(R.id.rb_zh_en)
    RadioButton rb_zh_en;
    //中英
    @BindView(R.id.gview_zh_en)
    GridView gview_zh_en;
    //其他
    @BindView(R.id.gview_other)
    GridView gview_other;
    /**
     * Both adapters wrap the zhEnPrices and otherPrices lists themselves, so loadPriceConfig
     * refills those lists in place and then only needs notifyDataSetChanged.
     */
    GridPriceAdapter zhEnAdapter;
    GridPriceAdapter otherAdapter;
    /**
     * Tapped positions in each grid. Both start at 0, and otherSelectedIndex picks the tier that
     * the confirm button pays for.
     */
    private int zhEnSelectedIndex = 0;
    private int otherSelectedIndex = 0;
    @BindView(R.id.iv_portrait)
    RadiusImageView iv_portrait;
    @BindView(R.id.tv_userName)
    TextView tv_userName;

    /**
     * Action that WxPayReceiver listens for on LocalBroadcastManager; a broadcast must use this
     * exact string to reach the toast logic.
     */
    private static final String ACTION_WEIXIN_PAY_RESULT = "action_weixin_pay_result";
    private IWXAPI wxApi;
    /**
     * Request codes passed to the pay presenter and matched in onSuccess. These differ from the
     * channel numbers used by startPay: channel 1 is Alipay but sends TYPE_ALI_PAY, which is 2.
     */
    private int TYPE_WX_PAY = 1;
    private int TYPE_ALI_PAY = 2;
    private String tag = getClass().getSimpleName();

    //中英价格配置
    List<PayPriceVo> zhEnPrices = new ArrayList<>();
    //其他
    List<PayPriceVo> otherPrices = new ArrayList<>();
    /**
     * Subscription tiers from the languageType 3 request; the month and year entries are also
     * copied into monthPriceVo and yearPriceVo.
     */
    List<PayPriceVo> subscriptionPrices = new ArrayList<>();
    WxPayReceiver wxPayReceiver;
    private ImplPayPresenter payPresenter;
    /**
     * Runs the Google Play query and purchase calls; billingListener receives their results.
     */
    private GoogleBillHelper billHelper = new GoogleBillHelper();
    /**
     * Product of the last startPay call. refreshUserInfo sends it to the server, so it must be set
     * before a Google purchase completes.
     */
    String productId;
    private GoogleBillingListenerImpl billingListener = new GoogleBillingListenerImpl();
    @BindView(R.id.progress_sub)
    ProgressBar progress_sub;
    @BindView(R.id.progress_buy)
    ProgressBar progress_buy;
    @BindView(R.id.tvNextResetTime)
    TextView tvNextResetTime;
    @BindView(R.id.tvBuyNextResetTime)
    TextView tvBuyNextResetTime;
    @BindView(R.id.tvSubExpireTime)
    TextView tvSubExpireTime;
    @BindView(R.id.tvBuyExpireTime)
    TextView tvBuyExpireTime;
    @BindView(R.id.tvUseTimeLong)
    TextView tvUseTimeLong;
    @BindView(R.id.tvBuyUseTimeLong)
    TextView tvBuyUseTimeLong;
    /**
     * Filled only when the subscription config contains the matching product id; until then the
     * month and year cards pass null to PayChannelChooseDialog.
     */
    PayPriceVo yearPriceVo;
    PayPriceVo monthPriceVo;

    /**
     * Created during activity construction with no Looper argument, so it binds to the main
     * thread's looper; the click handlers post dialog creation through it from network callbacks.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 is handled, and msg.obj must be the Alipay result map. Status 9000 shows
            // the success toast and every other status shows the failure toast, each followed by
            // the result's text.
            switch (msg.what) {
                case 1: { // 支付宝
                    @SuppressWarnings("unchecked")
                    AliPayResult aliPayResult = new AliPayResult((Map<String, String>) msg.obj);
                    aliPayResult.getResult();
                    String resultStatus = aliPayResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                    	ToastUtil.getInstance().showToast(Ac_Recharge.this, getString(R.string.text_pay_success) + aliPayResult);
                    } else {
                    	ToastUtil.getInstance().showToast(Ac_Recharge.this, getString(R.string.text_pay_fail) + aliPayResult);
                    }
                }
                break;
            }
        }
    };

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.ac_record_pen_recharge_two;
    }

    /**
     * Alipay branch of onSuccess; the background task dismisses the loading dialog shown by
     * startPay.
     */
    private void reloadInBackground(String originData) {
        Runnable confirmTask = new Runnable() {
            @Override
            public void run() {
                dismissDialogs();
            }
        };
        Thread rechargeThread = new Thread(confirmTask);
        rechargeThread.start();
    }

    /**
     * Fills the header from MyApp.currentUser; with no current user the header keeps its layout
     * values.
     */
    private void initUserData() {
        if (null != MyApp.currentUser) {
            // The nickname wins, and the username is shown only when the nickname is null, so an
            // empty nickname still displays as empty.
            tv_userName.setText(MyApp.currentUser.getNickname() == null
                    ? MyApp.currentUser.getUsername()
                    : MyApp.currentUser.getNickname());
            Log.e(tag, MyApp.currentUser.toString());
            if (null != MyApp.currentUser.getAvatar()) {
                // Image and counter work is posted to the view's queue so that it runs on the UI
                // thread.
                tv_userName.post(new Runnable() {
                    @Override
                    public void run() {
                    	RequestOptions options = new RequestOptions().centerCrop().placeholder(R.color.color_f4).diskCacheStrategy(DiskCacheStrategy.ALL);
                    	// Built-in avatars are stored as a server path. Stripping the folder and
                    	// extension yields a drawable name, for example
                    	// static/images/user_header_3.png becomes user_header_3, which is looked
                    	// up through ResourcesUtils. Other avatar values load no image here.
                    	if (MyApp.currentUser.getAvatar().contains("static/images/user_header_")) {
                    		String headImg = MyApp.currentUser.getAvatar().replaceAll("static/images/", "").replaceAll(".png", "");
                    		Glide.with(activity).load(activity.getDrawable(ResourcesUtils.getDrawableId(activity, headImg))).apply(options).into(iv_portrait);
                    	}
                    	
                    	// One try block covers all counter fields, so a failing date format leaves
                    	// the later fields unset and is only logged.
                    	try {
                    		tvNextResetTime.setText(DateUtils.formatDate(MyApp.currentUser.getSubNextResetTime()));
                    		tvBuyNextResetTime.setText(DateUtils.formatDate(MyApp.currentUser.getSubNextResetTime()));
                    		tvSubExpireTime.setText(DateUtils.formatDate(MyApp.currentUser.getSubExpireTime()));
                    		tvBuyExpireTime.setText(DateUtils.formatDate(MyApp.currentUser.getSubExpireTime()));
                    		// The cap text of the sub counter depends on an active month or year
                    		// subscription. With timeLongSub 7230 and subMonth 1 it reads
                    		// 120/1320; with neither subscription it reads 120/400. The int cast
                    		// truncates the quotient.
                    		if (MyApp.currentUser.getSubMonth() > 0 || MyApp.currentUser.getSubYear() > 0) {
                    			tvUseTimeLong.setText((int)(MyApp.currentUser.getTimeLongSub() / 60) + "/1320");
                    		} else {
                    			tvUseTimeLong.setText((int)(MyApp.currentUser.getTimeLongSub() / 60) + "/400");
                    		}
                    		tvBuyUseTimeLong.setText((int)(MyApp.currentUser.getTimeLongZhEn() / 60) + "/400");
						} catch (Exception e) {
							LogUtils.error(tag, "initUserData", e);
						}
                    }
                });
            } else {
                // Without an avatar the posted task is empty, so the reset, expiry and usage
                // fields keep their layout values.
                tv_userName.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    /**
     * Receives WeChat Pay results broadcast under ACTION_WEIXIN_PAY_RESULT. It always dismisses
     * the loading dialog, then shows a toast only for responses of type 5.
     */
    class WxPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WXResp resp = (WXResp) intent.getSerializableExtra("WXPayResult");
            dismissDialogs();
            if (null != resp && resp.getType() == 5) {
            	String resultMsg = "";
                // errCode 0, -1 and -2 map to the success, failure and user-cancel texts; any
                // other code shows a toast with an empty message.
                if (resp.errCode == 0) {
                    resultMsg = getString(R.string.text_pay_success);
                } else if (resp.errCode == -1) {
                    resultMsg = getString(R.string.text_pay_fail);
                } else if (resp.errCode == -2) {
                    resultMsg = getString(R.string.text_pay_user_cancel);
                }
                ToastUtil.getInstance().showToast(Ac_Recharge.this, resultMsg);
            }
        }
    }

    /**
     * Paired with the unregister in onDestroy, which relies on the wxPayReceiver field set here.
     */
    private void registerWxPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_WEIXIN_PAY_RESULT);
        wxPayReceiver = new WxPayReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(wxPayReceiver, filter);
    }

    /**
     * Channel 1 is Alipay, 2 is WeChat and 3 is Google Play; the number comes from
     * PayChannelChooseDialog. Alipay and WeChat ask the server for an order and reply through
     * onSuccess, while Google queries product details and continues in billingListener.
     */
    private void startPay(int payType, String productId) {
        this.productId = productId;
        if (payType == 1) {//支付宝
            showLoading();
            payPresenter.requestAliPayOrder(TYPE_ALI_PAY, productId);
        } else if (payType == 2) {//微信
            // Without the WeChat app installed nothing happens: no loading dialog, no request and
            // no message.
            if (wxApi.isWXAppInstalled()) {
                showLoading();
                payPresenter.requestWxPayOrder(TYPE_WX_PAY, productId);
            }
        } else if (payType == 3) {//谷歌支付
            // When the config flag equals 1, the user record is refreshed on a worker thread, in
            // parallel with the product query.
            if (SystemConfigConstant.googlePayRefreshUser.equals("1")) {
            	new Thread(new Runnable() {
					@Override
					public void run() {
						refreshUserInfo();
					}
				}).start();
			}
            
            //订单支付商品类型 subs：订阅商品、inapp：普通商品
            if ("com.draralin.sub.month".equals(productId) || "com.draralin.sub.year".equals(productId)) {
                // Only the two subscription product ids are queried as SUBS; every other id,
                // including an unknown one, goes out as INAPP.
                billHelper.queryProductDetails(billingListener, BillingClient.ProductType.SUBS, productId);
            } else {
                billHelper.queryProductDetails(billingListener, BillingClient.ProductType.INAPP, productId);
            }
        }
    }

    @Override
    public void onSuccess(BaseModel json, int requestCode) {
        if (TYPE_WX_PAY == requestCode) {
            payWithWeChat((RechargeDto) json.getData());
        } else if (TYPE_ALI_PAY == requestCode) {
            reloadInBackground((String)json.getData());
        }
    }

    /**
     * Turns the server's prepay data into a PayReq and hands it to the WeChat app off the UI
     * thread. The boolean from sendReq is only logged; the result toast comes from WxPayReceiver
     * when a result broadcast arrives.
     */
    private void payWithWeChat(final RechargeDto rechargeDto) {
        Runnable confirmTask = new Runnable() {
            @Override
            public void run() {
                PayReq req = new PayReq();
                req.appId = rechargeDto.getAppid();
                req.partnerId = rechargeDto.getMch_id();
                req.prepayId = rechargeDto.getPrepay_id();
                // Fixed package value for the app-pay request; the other fields are copied
                // unchanged from the server response.
                req.packageValue = "Sign=WXPay";
                req.nonceStr = rechargeDto.getNonce_str();
                req.timeStamp = rechargeDto.getTimeStamp();
                req.sign = rechargeDto.getSign();
                boolean result = wxApi.sendReq(req);
                LogUtils.debug(tag, "========微信支付结果:"+result);
                
                // The loading dialog is dismissed right after the request is handed off, before
                // the user finishes paying.
                dismissDialogs();
            }
        };
        Thread rechargeThread = new Thread(confirmTask);
        rechargeThread.start();
    }

    @Override
    public void initView() {
        wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), null);
        wxApi.registerApp(Constant.wxAppId);
        payPresenter = new ImplPayPresenter(this);
        registerWxPayReceiver();
        new Thread(new Runnable() {
			@Override
			public void run() {
				// Language type 2 falls into the otherPrices branch of loadPriceConfig and 3 into
				// the subscription branch. Type 1 is not requested here, so zhEnPrices is filled
				// only by a type 1 call.
				loadPriceConfig("2");
			}
		}).start();
        new Thread(new Runnable() {
			@Override
			public void run() {
				loadPriceConfig("3");
			}
		}).start();
        GoogleBillingManager.getInstance().createClient(Ac_Recharge.this);
    }
    
    /**
     * Fetches the price list for one language type and stores it in the list for that type. Empty
     * or failed results leave the current list and UI untouched because every error callback is
     * empty.
     */
    void loadPriceConfig(String languageType) {
    	Type json = new TypeToken<BaseListModel<PayPriceVo>>() {}.getType();
        HashMap<String, String> params = new HashMap<>();
        params.put("appType", "15");
        params.put("systemModel", "android");
        params.put("customerType", "1");
        params.put("languageType", languageType);
        
        com.draralin.record.core.http.MyHttpUtils.requestModelList(activity, json, UrlCenter.rechargeConfigUrl, params, new BaseViewList() {
			@Override
			public void onListSuccess(int requestCode, BaseListModel json) {
				// Result code 1 marks success; an empty data list is skipped, so earlier prices
				// stay on screen.
				if (null != json && json.getResultCode() == 1) {
					try {
						final List<PayPriceVo> data = json.getData();
						if (null != data && data.size() > 0) {
							// Lists are swapped in place so the adapters built in initData see the
							// new rows; the UI refresh is posted to the grid's thread.
							if ("1".equals(languageType)) {
								zhEnPrices.clear();
								zhEnPrices.addAll(data);
								gview_zh_en.post(new Runnable() {
									@Override
									public void run() {
										zhEnAdapter.notifyDataSetChanged();
									}
								});
							} else if ("3".equals(languageType)) {
								subscriptionPrices.clear();
								subscriptionPrices.addAll(data);
								gview_other.post(new Runnable() {
									@Override
									public void run() {
										// Only the year and month subscription ids update the
										// cards; other entries stay only in subscriptionPrices. A
										// later duplicate id overwrites the earlier one.
										for (PayPriceVo subscriptionPrice : data) {
											if ("com.draralin.sub.year".equals(subscriptionPrice.getProductId())) {
												yearPriceVo = subscriptionPrice;
												tv_year_price_old.setText(subscriptionPrice.getOldPrice());
												tv_year_price.setText(subscriptionPrice.getShowPrice());
											} else if ("com.draralin.sub.month".equals(subscriptionPrice.getProductId())) {
												monthPriceVo = subscriptionPrice;
												tv_month_price_old.setText(subscriptionPrice.getOldPrice());
												tv_month_price.setText(subscriptionPrice.getShowPrice());
											}
										}
									}
								});
							} else {
								// Any type other than 1 and 3, including the 2 sent by initView,
								// lands in otherPrices.
								otherPrices.clear();
								otherPrices.addAll(data);
								gview_other.post(new Runnable() {
									@Override
									public void run() {
										otherAdapter.notifyDataSetChanged();
									}
								});
							}
						}
					} catch (Exception e) {
						LogUtils.error(tag, "initRechargeConfig", e);
					}
				}
			}

			@Override
			public void onSuccess(BaseModel json, int requestCode) {
			}
			@Override
			public void onNetworkError(int requestCode) {
			}
			@Override
			public void onError(int errorCode, String msg, int requestCode) {
			}
			@Override
			public void onListError(int requestCode) {
			}
		}, 0);
    }

	@Override
    public void initData() {
        // Old prices are drawn struck through; setFlags replaces any existing paint flags with
        // these two.
        tv_year_price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tv_month_price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // priceType 1 marks the zhEn adapter and 2 marks the other adapter.
        zhEnAdapter = new GridPriceAdapter(this, zhEnPrices, 1);
        gview_zh_en.setAdapter(zhEnAdapter);
        gview_zh_en.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
            	// A tap only records the index and redraws; paying starts from the row's purchase
            	// area or from the confirm button.
            	zhEnSelectedIndex = arg2;
                zhEnAdapter.notifyDataSetChanged();
            }
        });
        gview_zh_en.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning false marks the long press as not handled.
                return false;
            }
        });
        
        otherAdapter = new GridPriceAdapter(this, otherPrices, 2);
        gview_other.setAdapter(otherAdapter);
        gview_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
            	otherSelectedIndex = arg2;
                otherAdapter.notifyDataSetChanged();
            }
        });
        gview_other.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                return false;
            }
        });

        // The screen opens with the other grid shown and the zhEn grid hidden until the menu
        // changes.
        gview_zh_en.setVisibility(View.GONE);
        gview_other.setVisibility(View.VISIBLE);
        setupChannelMenu();

        initUserData();
    }

    /**
     * Shows exactly one grid for each of the two radio buttons; any other checked id leaves
     * visibility unchanged.
     */
    private void setupChannelMenu() {
        menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_zh_en:
                    	gview_zh_en.setVisibility(View.VISIBLE);
                    	gview_other.setVisibility(View.GONE);
                        break;
                    case R.id.rb_other:
                    	gview_zh_en.setVisibility(View.GONE);
                    	gview_other.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        gview_other.callOnClick();
    }

    @Override
    public void onError(int errorCode, String msg, int requestCode) {
        dismissDialogs();
        if (!TextUtils.isEmpty(msg)) {
        }
    }

    @Override
    public void onNetworkError(int requestCode) {
        dismissDialogs();
    }

    @OnClick({R.id.layout_back, R.id.ll_month_charge, R.id.ll_year_charge, R.id.rlOk})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back: {
                finish();
                break;
            }
			case R.id.rlOk:
				//充值其他
				PayPriceVo vo = otherPrices.get(otherSelectedIndex);
				new PayChannelChooseDialog(Ac_Recharge.this, vo, new PayChannelChooseDialog.PayListener() {
					@Override
					public void onPayChannelSelected(int payChannel, String productId) {
						startPay(payChannel, productId);
					}
				}).show();
				break;
			case R.id.ll_month_charge:
				// Subscribing is blocked when the server reports an existing subscription;
				// otherwise the dialog is posted through handler so that it is created on the main
				// thread.
				checkSubscription(new CheckChargeSubListener() {
					@Override
					public void onResult(boolean hasSubscribed) {
						if (hasSubscribed) {
							ToastUtil.getInstance().showToast(Ac_Recharge.this.activity, getString(R.string.text_recharge_subresult_desc));
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									new PayChannelChooseDialog(Ac_Recharge.this.activity, monthPriceVo,
											new PayChannelChooseDialog.PayListener() {
										@Override
										public void onPayChannelSelected(int payChannel, String productId) {
											startPay(payChannel, productId);
										}
									}).show();
								}
							});
						}
					}
				});
				break;
			case R.id.ll_year_charge:
				// Same flow as the month card, but with yearPriceVo.
				checkSubscription(new CheckChargeSubListener() {
					@Override
					public void onResult(boolean hasSubscribed) {
						if (hasSubscribed) {
							ToastUtil.getInstance().showToast(Ac_Recharge.this.activity, getString(R.string.text_recharge_subresult_desc));
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									new PayChannelChooseDialog(Ac_Recharge.this.activity, yearPriceVo,
											new PayChannelChooseDialog.PayListener() {
										@Override
										public void onPayChannelSelected(int payChannel, String productId) {
											startPay(payChannel, productId);
										}
									}).show();
								}
							});
						}
					}
				});
				break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases what initView set up: the local receiver and the billing connection.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayReceiver);
        GoogleBillingManager.getInstance().endConnection();
        super.onDestroy();
    }
    
    /**
     * Chains the Google Play steps. Product details trigger the billing flow, purchase updates go
     * to billHelper.handlePurchase, and a finished consume triggers refreshUserInfo, which reports
     * the stored productId to the server.
     */
    private class GoogleBillingListenerImpl implements GoogleBillingListener{
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            GoogleBillingListener.super.onPurchasesUpdated(billingResult, purchases);
            LogUtils.debug("TAG", "onPurchasesUpdated  getResponseCode:" + billingResult.getResponseCode());
            // Each purchase is handed to billHelper with this listener as its callback; a null or
            // empty list is only logged.
            if (null != purchases && purchases.size() != 0) {
                for (Purchase purchase : purchases) {
                    LogUtils.debug("TAG", "onPurchasesUpdated  purchase:" + purchase.getOriginalJson());
                    billHelper.handlePurchase(this, purchase);
                }
            } else {
                LogUtils.debug("TAG", "onPurchasesUpdated  purchases is null");
            }
        }

        @Override
        public void onProductDetailsQueried(List<ProductDetails> productDetailsList) {
            GoogleBillingListener.super.onProductDetailsQueried(productDetailsList);
            // Only the first product returned is purchased; startPay queries one id, so one entry
            // is expected.
            if (null != productDetailsList && productDetailsList.size() > 0) {
                //查询到商品后拉起支付流程
                LogUtils.debug("TAG", "onProductDetailsSus list.get(0):" + productDetailsList.get(0).getProductId());
                billHelper.launchBillingFlow(this, activity, productDetailsList.get(0));
            } else {
                LogUtils.debug("TAG", "没有查询到相关产品~~~~");
            }
        }

		@Override
		public void onConsumeSuccess(String productId) {
            GoogleBillingListener.super.onConsumeSuccess(productId);
            LogUtils.debug("TAG", "消费结束，处理自己的业务逻辑~~~");
            // The user refresh runs on a worker thread, like the other caller of refreshUserInfo
            // in startPay.
            new Thread(new Runnable() {
				@Override
				public void run() {
					refreshUserInfo();
				}
			}).start();
		}
    }
    
    /**
     * Callback for checkSubscription; true means the server reported result code 1.
     */
    interface CheckChargeSubListener {
    	void onResult(boolean hasSubscribed);
    }
    /**
     * Asks the server whether the logged-in user already has a subscription. The listener is not
     * called when no user id is stored, when the reply is null, or on network and server errors,
     * so the month or year click then has no visible effect.
     */
    void checkSubscription(CheckChargeSubListener listener) {
    	String userId = SharedPreferencesUtil.getString("cySpName", "login_user_id", "");
    	if (null != userId && !"".equals(userId)) {
    		Type json = new TypeToken<com.draralin.record.base.model.BaseModel<String>>() {}.getType();
    		HashMap<String, String> params = new HashMap<String, String>();
            params.put("userId", userId);
            MyHttpUtils.requestString(activity, json, UrlCenter.checkChargeSubUrl, params, new BaseView() {
				@Override
				public void onDataLoaded(com.draralin.record.base.model.BaseModel json, int requestCode) {
					if (null != json) {
						if (json.getResultCode() == 1) {
							listener.onResult(true);
						} else {
							listener.onResult(false);
						}
					}
				}
				
				@Override
				public void onNetworkError(int requestCode) {
				}
				
				@Override
				public void onError(int errorCode, String msg, int requestCode) {
				}
			}, 0);
    	}
    }
    
    /**
     * Returns at once with no current user. Otherwise it sends the user id and the last productId
     * to the Google recharge endpoint. On result code 1 it shows the success toast, replaces
     * MyApp.currentUser with the returned user and broadcasts ACTION_USER_INFO_MODIFY.
     */
    void refreshUserInfo() {
    	if (null == MyApp.currentUser) return;
    	
    	Type json = new TypeToken<BaseModel<UserVo>>() {}.getType();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appType", "15");
        params.put("userId", ""+MyApp.currentUser.getUserId());
        params.put("productId", productId);
        params.put("sanbox", "1");
        
        com.draralin.record.core.http.MyHttpUtils.requestModel(activity, json, UrlCenter.rechargeGoogleUrl, params, new com.draralin.record.core.BaseView() {
			@Override
			public void onSuccess(BaseModel json, int requestCode) {
				if (null != json) {
					LogUtils.debug(tag, json.toString());
					if(json.getResultCode() == 1){// 1：成功
						ToastUtil.getInstance().showToast(Ac_Recharge.this, Ac_Recharge.this.getString(R.string.text_pay_success));
						MyApp.currentUser = (UserVo) json.getData();
						sendLocalAction("ACTION_USER_INFO_MODIFY");
					}
				}
			}
			
			@Override
			public void onNetworkError(int requestCode) {
			}
			
			@Override
			public void onError(int errorCode, String msg, int requestCode) {
			}
		}, 0);
    }

    /**
     * Renders one price tier per cell over a list it shares with the activity, so changes to that
     * list show after notifyDataSetChanged.
     */
    private class GridPriceAdapter extends BaseAdapter {
        private List<PayPriceVo> prices = new ArrayList<PayPriceVo>();
        private Context context;
        private int priceType;

        public GridPriceAdapter(Context context, List<PayPriceVo> prices, int priceType) {
            this.context = context;
            this.priceType = priceType;
            this.prices = prices;
        }

        @Override
        public int getCount() {
            return prices.size();
        }

        @Override
        public Object getItem(int arg0) {
            return prices.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Every item reports id 0; the grids work with positions, not ids.
            return 0;
        }

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// With an empty list getCount is 0, so a GridView does not request a cell and the null
			// return is not reached.
			if (null != prices && prices.size() > 0) {
	            // Recycled cells are reused, and only their texts and listeners are reset.
	            if (arg1 == null) {
	                LayoutInflater inflater = getLayoutInflater();
	                arg1 = inflater.from(context).inflate(R.layout.item_user_pay_buy_time_price_view, arg2, false);
	            }
	            TextView tvBuyTimeLongTitle = arg1.findViewById(R.id.tvTitle);
	            TextView tvBuyPrice = arg1.findViewById(R.id.tvPrice);
	            TextView tvBuyPriceOld = arg1.findViewById(R.id.tvOldPrice);
	            TextView tvDownTag = arg1.findViewById(R.id.tvDownTag);
	            TextView tvDownTime = arg1.findViewById(R.id.tvDownTime);
	            TextView tvDownMinute = arg1.findViewById(R.id.tvDownMinute);
	            LinearLayout ll_recharge_purchase = arg1.findViewById(R.id.ll_recharge_purchase);
	            tvBuyPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	            
	            final PayPriceVo priceVo = prices.get(arg0);
	            // The purchase area of each cell opens the channel dialog for that row's tier
	            // directly, without going through the selected index.
	            ll_recharge_purchase.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new PayChannelChooseDialog(context, priceVo, new PayChannelChooseDialog.PayListener() {
							@Override
							public void onPayChannelSelected(int payChannel, String productId) {
								startPay(payChannel, productId);
							}
						}).show();
					}
				});
	            // The title is the formatted duration followed by the minutes suffix from
	            // resources.
	            tvBuyTimeLongTitle.setText(
	            		StringUtils.formatText(StringUtils.formatTimeLong(priceVo.getTimeLong()) + getString(R.string.text_recharge_minutes)));
	            tvBuyPrice.setText(priceVo.getShowPrice());
	            tvBuyPriceOld.setText(priceVo.getOldPrice());
	            // Fixed text, not taken from priceVo.
	            tvDownTime.setText("36");
	            // An old price of exactly "0" is hidden; INVISIBLE keeps its space so the cells
	            // stay aligned.
	            if ("0".equals(priceVo.getOldPrice())) {
	            	tvBuyPriceOld.setVisibility(View.INVISIBLE);
	            } else {
	            	tvBuyPriceOld.setVisibility(View.VISIBLE);
	            }
	            boolean isSelected = false;
	            if (zhEnSelectedIndex == arg0) {
	            	isSelected = true;
	            }
	            if (priceType == 2) {
	                if (otherSelectedIndex == arg0) {
	                	isSelected = true;
	                }
	            } 
			    return arg1;
			}
			return null;
		}
    }

}
