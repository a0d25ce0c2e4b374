/*
 * Lets the signed-in user change their nickname and avatar. initData fills the nickname field and
 * loads the current avatar from MyApp.currentUser. Tapping the portrait opens a one-image picker;
 * its result under request code 188 replaces the preview and records the compressed file path.
 * Tapping OK runs saveAccount, which uploads any picked image first and then sends the user id,
 * avatar URL and nickname to the update endpoint. If the result code is 1, it stores the returned
 * user in MyApp.currentUser, sends ACTION_USER_INFO_MODIFY and closes the screen.
 */
package com.draralin.record.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.base.http.MyHttpUtils;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;
import com.draralin.record.constant.UrlCenter;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.core.ToolBarOptions;
import com.draralin.record.model.UserVo;
import com.draralin.record.service.DeviceService;
import com.draralin.record.service.OssConfig;
import com.draralin.record.service.OssLister;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.XUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.xuexiang.xui.widget.edittext.ClearEditText;
import com.xuexiang.xui.widget.imageview.RadiusImageView;
import com.xuexiang.xui.widget.toast.XToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Ac_AcountModify extends  BaseActivity {

      @Override
      public int getLayoutId(Bundle savedInstanceState) {
            return R.layout.ac_acount_modify;
      }

      @Override
      public void initView() {
      }
      @BindView(R.id.etNickName)
      ClearEditText etNickName;
      @BindView(R.id.iv_portrait)
      RadiusImageView iv_portrait;


      /**
       * With no current user, the field stays empty and avatarUrl stays null, so saving then
       * requires a picked image.
       */
      protected void loadUserInfo(){
            this.initToolbar(new ToolBarOptions(getString(R.string.text_edit_acount)));
            if (MyApp.currentUser != null) {
                  etNickName.setText(MyApp.currentUser.getNickname());
                  avatarUrl = MyApp.currentUser.getAvatar();
                  if (avatarUrl != null) {
                        // The Glide load is posted to the nickname field's queue, so it runs in a
                        // later UI-thread pass rather than inside this call.
                        etNickName.post(new Runnable() {
                              @Override
                              public void run() {
                                    RequestOptions options = new RequestOptions().centerCrop().placeholder(R.color.color_f4).diskCacheStrategy(DiskCacheStrategy.ALL);
                                    Glide.with(activity).load(avatarUrl).apply(options).into(iv_portrait);
                              }
                        });
                  }

            }
      }


      /**
       * Comes from the current user or from the presigned upload URL. While it is null,
       * saveAccount refuses to send anything.
       */
      String avatarUrl;

      @Override
      public void initData() {
            loadUserInfo();

      }


      /**
       * A non-empty value means a picked image is still waiting for upload. It is cleared once the
       * upload completes.
       */
      private String imagePath;
      private final int maxSelectCount = 5;
      /**
       * Passed back to the picker so the previous choice shows as preselected.
       */
      private List<LocalMedia> selectedMedia = new ArrayList<>();

      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled picker leaves imagePath and the preview unchanged.
            if (resultCode == RESULT_OK) {
                  switch (requestCode) {
                        case 188://图片选择
                              selectedMedia = PictureSelector.obtainMultipleResult(data);
                              // Only the first item's compressed path is used; the picker is
                              // opened with a limit of one item.
                              imagePath = selectedMedia.get(0).getCompressPath();
                              RequestOptions options = new RequestOptions().centerCrop().placeholder(R.color.color_f4).diskCacheStrategy(DiskCacheStrategy.ALL);
                              Glide.with(activity).load(imagePath).apply(options).into(iv_portrait);
                              break;
                  }
            }
      }
      /**
       * Uploads a picked avatar first and runs again once it is stored, then checks the avatar and
       * nickname, then sends the update. A failed upload only shows a toast.
       */
      void  saveAccount(){
            // Without a stored login id this is "", and the final network request is then skipped.
            String userId = SharedPreferencesUtil.getString("cySpName", "login_user_id", "");
            if (imagePath != null && !"".equals(imagePath)) {
                  // The object key is built from the user id and a millisecond timestamp, for
                  // example "recordpen/42/image/<millis>.png", so each save uses a new key.
                  String ossFile = "recordpen/" + userId + "/image/"+ System.currentTimeMillis() + ".png";
                  try {
                         // avatarUrl is set from the presigned URL before the upload finishes. The
                         // request is sent when the upload completes.
                         avatarUrl = DeviceService.getInstance2().getOssService().ossClient.presignConstrainedObjectURL(OssConfig.ossBucket, ossFile, 1231083520L);
                        // The upload runs asynchronously, so both callbacks hop to the UI thread
                        // before touching views or activity state.
                        DeviceService.getInstance2().getOssService().uploadFile(ossFile, imagePath, new OssLister() {
                              @Override
                              public void onProgress(int progressCur) {
                              }
                              @Override
                              public void onFailure(String errMsg) {
                                    runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                                XToast.warning(activity, getString(R.string.network_unavailable)).show();
                                          }
                                    });
                              }
                              @Override
                              public void onComplete() {
                                    runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                                // Clearing the path first means the recursive call
                                                // skips the upload branch and goes straight to
                                                // validation. If it were left set, each completion
                                                // would start another upload.
                                                imagePath = null;
                                                saveAccount();
                                          }
                                    });
                              }
                        });
                        // Returning here holds back validation and the request until onComplete
                        // calls saveAccount again.
                        return;
                  } catch (Exception e) {
                  }
            }
            if (avatarUrl == null) {
                  XToast.warning(activity, this.getString(R.string.text_input_headicon_empty_tips)).show();
                  return;
            }
            // trim makes a whitespace-only nickname count as empty.
            String nickname =  etNickName.getText().toString().trim();
            if (nickname == null || "".equals(nickname)) {
                  XToast.warning(activity, this.getString(R.string.text_input_nickname_empty_tips)).show();
                  return;
            }
            if (!"".equals(userId)) {
                  // The anonymous TypeToken subclass captures the generic type BaseModel<UserVo>,
                  // so the response parses into a UserVo.
                  Type type = new TypeToken<BaseModel<UserVo>>() {
                  }.getType();
                  HashMap<String, String> param = new HashMap<>();
                  param.put("userId", userId);
                  param.put("headerIcon", avatarUrl);
                  param.put("nickName", etNickName.getText().toString().trim());
                  param.put("mark", "");

                  MyHttpUtils.requestString(activity, type, UrlCenter.updateUserUrl, param, new BaseView() {
                        @Override
                        public void onDataLoaded(BaseModel baseModel, int type) {
                              if (baseModel != null) {
                                    LogUtils.debug("Ac_AcountModify", baseModel.toString());
                                    // Only result code 1 counts as success. Any other code, or a
                                    // null model, leaves the screen open.
                                    if (baseModel.getResultCode() == 1) {
                                          MyApp.currentUser = (UserVo) baseModel.getData();
                                          // The broadcast goes out after MyApp.currentUser is
                                          // updated, so receivers read the new user.
                                          sendLocalAction("ACTION_USER_INFO_MODIFY");
                                          finish();
                                    }
                              }
                        }
                        @Override
                        public void onError(int errorCode, String msg, int type) {
                        }
                        @Override
                        public void onNetworkError(int type) {
                        }
                  }, 0);
            }
      }

      @OnClick({R.id.iv_portrait, R.id.tvOk})
      public void onClick(View view) {
            switch (view.getId()) {
                  case R.id.iv_portrait:
                        // Request code 188 matches the case in onActivityResult. maxSelectNum(1)
                        // limits the pick to one image, so get(0) there is the chosen one.
                        XUtils.getPictureSelector(this).selectionMedia(selectedMedia).maxSelectNum(1).selectionMode(1).forResult(188);
                        break;
                  case R.id.tvOk:
                        saveAccount();
                        break;
            }
      }

}
