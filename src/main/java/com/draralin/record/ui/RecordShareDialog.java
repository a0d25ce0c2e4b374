/*
 * Offers share actions for either one recording or a titled block of markdown text, depending on
 * which setter ran last. The actions are copy to clipboard, share as a text file, share the audio
 * as MP3, and send the text to a mind-map service and open the returned link. Content must be set
 * before initViews() runs, because it hides rows by shareMode. Slow work, meaning the MP3
 * conversion and the HTTP request, hands its results back through mainHandler before starting any
 * activity.
 */
package com.draralin.record.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralin.record.MyApp;
import com.draralin.record.R;
import com.draralin.record.base.BaseDialogFragment;
import com.draralin.record.base.http.MyHttpUtils;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.utils.FileUtil;
import com.draralin.record.utils.PcmToMp3;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

public class RecordShareDialog extends BaseDialogFragment {

    public RecordShareDialog() {
    }

    @BindView(R.id.ll_share_voice)
    LinearLayout ll_share_voice;
    @BindView(R.id.line_share_voice)
    View line_share_voice;
    @BindView(R.id.ll_share_show_mind)
    LinearLayout ll_share_show_mind;
    @BindView(R.id.line_share_show_mind)
    View line_share_show_mind;
    private String shareTitle;
    private String shareMarkdown;
    /**
     * Defaults to 1, so a dialog given no content behaves as voice mode; setTextContent switches
     * it to 2 and setRecordMessage back to 1.
     */
    private int shareMode = 1;//1为语音类型，2为文字类型

    /**
     * Used by the voice action and, in mode 1, by the copy and text actions, all of which call its
     * getters without a null check.
     */
    RecordMessage recordMessage;
    /**
     * Built in initViews() and ending in a slash, so a file name can be appended directly.
     */
    String textExportDir;

    /**
     * 复制文本到剪粘板
     */
    private boolean copyToClipboard(String text) {
        // Stays false when any exception is thrown, for example a null context after the dialog
        // has detached, and then no toast is shown; the callers here ignore the result.
        boolean flag = false;
        try {
            // 得到剪贴板管理器
            ClipboardManager cmb = (ClipboardManager) getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", text);
            // 将ClipData内容放到系统剪贴板里。
            cmb.setPrimaryClip(mClipData);
            ToastUtil.getInstance().show(getContext(), getString(R.string.text_record_share_copy_content_tips));
            flag = true;
        } catch (Exception e) {

        }
        return flag;
    }

    public void setTextContent(String mTitle, String mMarkdown) {

        this.shareMarkdown = mMarkdown;
        this.shareTitle = mTitle;
        shareMode = 2;
    }

    public void setRecordMessage(RecordMessage recordMessage) {
        this.recordMessage = recordMessage;
        shareMode = 1;
    }

    @Override
    protected void initStyle() {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.RecordTypeDialog);
    }

    @Override
    protected void initWindow() {
        getDialog().getWindow().setBackgroundDrawableResource(R.color.translucent20);
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.dialog_record_share;
    }

    @Override
    public void initViews() {
        textExportDir = getContext().getExternalFilesDir(null).getPath() + "/RecordPen/text/";
        // Mode 2 hides the voice row because there is no recording to share; the mind-map row and
        // its divider are hidden in both modes.
        if (shareMode == 2) {
            ll_share_voice.setVisibility(View.GONE);
            line_share_voice.setVisibility(View.GONE);
            ll_share_show_mind.setVisibility(View.GONE);
            line_share_show_mind.setVisibility(View.GONE);

        } else {
            ll_share_show_mind.setVisibility(View.GONE);
            line_share_show_mind.setVisibility(View.GONE);
        }

    }

    /**
     * Sends one file through the system chooser; an empty path or a missing file returns without
     * any feedback.
     */
    public void shareFile(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) return;
        File file = new File(filePath);

        if (!file.exists()) return;
        if (file.exists()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(context, "com.draralin.record.fileProvider", file));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            shareIntent.setType("*/*");//此处可发送多种文件
            // setFlags replaces all earlier flags and drops the read grant added above, so the
            // next line adds it again; NEW_TASK lets the chooser start from a context that is not
            // an Activity.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent, "分享文件"));
        } else {
            Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initData() {
    }

    @OnClick(value = {R.id.rlCancel, R.id.ll_copy, R.id.ll_share_voice, R.id.ll_share_txt, R.id.ll_share_show_mind})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlCancel:
                dismiss();
                break;
            case R.id.ll_copy:
                if (shareMode == 1) {
                    // Removes "&nbsp;" first, then turns each "<br>" into CR LF. In a replacement
                    // string a backslash quotes the next character, so "a<br>b" is copied as a,
                    // CR, LF, b.
                    copyToClipboard(recordMessage.getContent().replaceAll("&nbsp;", "").replaceAll("<br>", "\\\r\\\n"));
                } else {
                    copyToClipboard(shareMarkdown.replaceAll("<br>", "\\\r\\\n"));
                }

                dismiss();

                break;
            case R.id.ll_share_voice:
                String voiceUrl = recordMessage.getVoicePath();
                // For example, /x/a.pcm gives /x/a.mp3; a path without .pcm is left unchanged, so
                // the existence check then looks at the original file.
                String voiceMp3Url = voiceUrl.replace(".pcm", ".mp3");
                //先将.pcm转成.mp3格式
                File voiceMp3File = new File(voiceMp3Url);
                if (!voiceMp3File.exists()) {
                    // The activity is captured now because dismiss() below runs before the
                    // conversion ends, after which the fragment's own context may be gone.
                    final Context shareContext = getActivity();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Conversion blocks, so it runs on a plain thread, and shareFile,
                            // which starts an activity, is posted back to the main looper.
                            PcmToMp3.convert(voiceUrl, voiceMp3Url);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    shareFile(shareContext, voiceMp3Url);
                                }
                            });
                        }
                    }).start();
                } else {
                    shareFile(getContext(), voiceMp3Url);
                }
                dismiss();
                break;

            case R.id.ll_share_txt:
                if (shareMode == 1) {
                    // A recording's text file is named after its client id, so sharing the same
                    // recording again targets the same path.
                    String file = textExportDir + recordMessage.getCliendId() + ".txt";
                    FileUtil.writeText(file, recordMessage.getContent().replaceAll("&nbsp;", "").replaceAll("<br>", "\\\r\\\n"));
                    shareFile(getContext(), file);

                } else {
                    // In text mode the title becomes the file name; characters not allowed in file
                    // names are replaced with "_".
                    String file = textExportDir + String.valueOf(shareTitle).replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_") + ".txt";
                    FileUtil.writeText(file, shareMarkdown.replaceAll("&nbsp;", "").replaceAll("<br>", "\\\r\\\n"));
                    shareFile(getContext(), file);
                }
                dismiss();
                break;
            case R.id.ll_share_show_mind:



                // Gson's TypeToken keeps the generic argument that erasure would drop, so the
                // reply is parsed as BaseModel<String> and getData() holds the link text.
                Type type_nv = new TypeToken<BaseModel<String>>() {
                }.getType();
                HashMap<String, Object> list = new HashMap<>();
                list.put("playerId",1);
                list.put("title", shareTitle);
                list.put("markdown",shareMarkdown);
                // The endpoint comes from shared preferences with a built-in fallback, and the
                // request body carries a fixed playerId of 1 plus the title and markdown.
                MyHttpUtils.request(getContext(),
                        type_nv,
                        SharedPreferencesUtil.getStringWithDefault("cySpName", "mindmap_url", "http://127.0.0.1:8188/api/player/mindmap"),
                        list,
                        new BaseView() {

                            @Override
                            public void onDataLoaded(BaseModel model, int action) {
                                // Only a non-null reply with code 200 opens the page; other
                                // replies are ignored, and the two error callbacks only log.
                                if (model!=null && model.getCode()==200) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            String url = model.getData().toString().replace("\\/","/");
                                            Log.e("TAG","url:"+url);
                                            MyApp.currentActivity.startActivity(new Intent(MyApp.currentActivity, Ac_WebView.class)
                                                    .putExtra("url", url)
                                                    .putExtra("title", shareTitle)
                                            );
                                        }
                                    });
                                }

                            }

                            @Override
                            public void onError(int statuesCode,String msg, int action) {
                                Log.e("TAG","onCodeError,errorCode:"+statuesCode+",message:"+msg);
                            }

                            @Override
                            public void onNetworkError(int action) {
                                Log.e("TAG","onError,action:"+action);
                            }
                        },
                        1);

                // dismiss() does not wait for the reply, which is why the callback starts the page
                // from MyApp.currentActivity rather than from this dialog.
                dismiss();
                break;
        }

    }

    /**
     * Bound to the main looper at construction; both the conversion thread and the HTTP callback
     * post their UI work through it.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

}
