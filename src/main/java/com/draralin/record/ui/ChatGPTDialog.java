/*
 * Shows one generated text for a recorded message, either by reusing a saved result or by
 * streaming a new one. initData picks the saved path or calls startGeneration, which sends the
 * prompt, system prompt and source text through ChatGTPUtils. Each received chunk is added to a
 * buffer, and the UI is updated on the main thread through mainHandler. When the stream finishes,
 * the text is written to the message object and its database column, and ACTION_SAVE_MESSAGE is
 * broadcast locally. For the mind-map type the text is also built into an HTML file that the
 * WebView loads, and the loading flag keeps refresh and share idle while a stream runs.
 */
package com.draralin.record.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralin.record.R;
import com.draralin.record.base.BaseDialogFragment;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.utils.ChatGTPUtils;
import com.draralin.record.utils.FileUtil;
import com.draralin.record.utils.StringUtils;
import com.draralin.record.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Dialog that shows one AI-generated text for a RecordMessage. chatType selects the variant: 1 is
 * a mind map rendered in the WebView, 2 is a summary, 3 is meeting notes, 4 is a class note, 5 a
 * speech text, 6 a language-learning aid, 7 an interview and 8 a diary.
 * The setters must be called before the dialog is shown, because initData reads title, message,
 * chatType and dbHelper.
 */
public class ChatGPTDialog extends BaseDialogFragment {

    /**
     * Used both as the log tag and as the fragment tag when the share dialog is shown.
     */
    private String tag = ChatGPTDialog.class.getSimpleName();
    String title;
    String clientId;
    RecordMessage message;
    /**
     * Callbacks from ChatGTPUtils post all of their view changes through this handler, so views
     * are touched only on the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until initViews runs, and the finished-chunk path sends its save broadcast
     * through it.
     */
    LocalBroadcastManager broadcastManager=null;
    /**
     * Must be set before a stream finishes, because the final chunk and buildMindMap write results
     * through it.
     */
    MessageReaderDbHelper dbHelper = null;
    int chatType;
    String sourceContent;
    String prompt;
    String systemPrompt;
    /**
     * True from the start of a request until onError, onSuccess or the final chunk; while it is
     * set, startGeneration and shareRecord return at once.
     */
    boolean loading=false;
    /**
     * Supplied by setContext rather than taken from the fragment; used for toasts and for locating
     * the external jsmindmap directory.
     */
    Context context;
    boolean webViewInitialized=false;

    @BindView(R.id.tv_title)
    TextView tvName;

    @BindView(R.id.tvContent)
    TextView tvContent;

    @BindView(R.id.rl_loading)
    RelativeLayout rl_loading;

    @BindView(R.id.svContent)
    ScrollView svContent;

    @BindView(R.id.webView)
    WebView webView;

    /**
     * Shows the spinner, hides both result views and starts one streaming request. tvContent is
     * handed to chatTranslate and comes back as the view argument of onChunk, where the text is
     * written.
     */
    private void startGeneration(){

        // A refresh tap during a running stream is ignored, so a second stream is not started into
        // the same view.
        if(loading)return;
        loading = true;
        rl_loading.setVisibility(View.VISIBLE);
        svContent.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        new ChatGTPUtils().chatTranslate(tvContent, prompt,systemPrompt, sourceContent, new ChatGTPUtils.ResultListener() {

            // State of this one request: buffer holds every chunk received, fullText holds its
            // latest snapshot, and firstPartShown records whether the spinner has been swapped for
            // the text.
            private StringBuffer buffer = new StringBuffer();
            private String fullText;
            private boolean firstPartShown = false;

            @Override
            public void onError(String message) {
                // Only the flag is reset here, so refresh can start a new attempt; the toast is
                // posted to the main thread like the other UI calls.
                loading = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.getInstance().show(context, context.getString(R.string.network_unavailable));
                    }
                });
            }
            @Override
            public void onSuccess(String result) {
                Log.e(tag,"result:"+result);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        tvContent.setText(result);
                        rl_loading.setVisibility(View.GONE);
                        svContent.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onChunk(String chunk, TextView view, boolean finished) {
                // Chunks are appended in arrival order and the whole text so far is shown, not
                // just the new chunk. A runnable reads fullText when it runs, so one that runs
                // late shows the newest text rather than an older one.
                buffer.append(chunk);
                fullText = buffer.toString();
                // 回到主线程更新UI
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            view.setText(fullText);
                            // 第一刷出来后隐藏Loading
                            if(!firstPartShown){
                                rl_loading.setVisibility(View.GONE);
                                svContent.setVisibility(View.VISIBLE);
                                firstPartShown=true;
                            }

                            // The final chunk persists the result; at that point fullText holds
                            // the complete text.
                            if (finished) {
                                loading = false;
                                String colum_name="";
                                // Mind-map type: the markdown is saved in chatgpt_mind, then
                                // converted to a page and shown in the WebView instead of the text
                                // view.
                                if(chatType==1){
                                    rl_loading.setVisibility(View.GONE);
                                    svContent.setVisibility(View.GONE);
                                    webView.setVisibility(View.VISIBLE);
                                    colum_name="chatgpt_mind";
                                    dbHelper.updateColumnByClientId(message.getCliendId(),colum_name,fullText);
                                    message.setChatgpt_mind(fullText);
                                    buildMindMap(title,buffer.toString(),true);
                                } else {
                                    // Types 2 to 8 each map to one column and the matching setter
                                    // on message, so the in-memory object and the stored row hold
                                    // the same text.
                                    if(chatType==2){
                                        colum_name="chatgpt_summary";
                                        message.setChatgpt_summary(fullText);
                                    } else if(chatType==3){
                                        colum_name="chatgpt_meeting";
                                        message.setChatgpt_meeting(fullText);
                                    } else if(chatType==4){
                                        colum_name="chatgpt_classnote";
                                        message.setChatgpt_classnote(fullText);
                                    } else if(chatType==5){
                                        colum_name="chatgpt_speech_text";
                                        message.setChatgpt_speech_text(fullText);
                                    } else if(chatType==6){
                                        colum_name="chatgpt_language_learning_assistanc";
                                        message.setChatgpt_language_learning_assistanc(fullText);
                                    } else if(chatType==7){
                                        colum_name="chatgpt_interview";
                                        message.setChatgpt_interview(fullText);
                                    } else if(chatType==8){
                                        colum_name="chatgpt_diary";
                                        message.setChatgpt_diary(fullText);
                                    }
                                    ToastUtil.getInstance().show(context, context.getString(R.string.text_chatgpt_over));
                                    dbHelper.updateColumnByClientId(message.getCliendId(),colum_name,fullText);
                                }
                                // Sent after each finished stream, whatever the type, once the row
                                // has been written.
                                Intent intent = new Intent("ACTION_SAVE_MESSAGE");
                                broadcastManager.sendBroadcast(intent);
                            }
                        } catch (Exception e) {
                            Log.e(tag,"onPartResultListener",e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the index.html template from the app's external jsmindmap directory and replaces every
     * %@ in it with the escaped markdown. It writes the result to clientId plus .html beside the
     * template, records that path in chatgpt_mind_url and on message, and loads it. clientId must
     * be set, since it names both the file and the row that is updated.
     */
    private void buildMindMap(String title, String content,boolean isLocalModel) {
        new TypeToken<BaseModel<String>>() {}.getType();
        HashMap<String, Object> pamer = new HashMap();
        pamer.put("playerId",1);
        pamer.put("title",title);
        pamer.put("markdown",content);

        Log.e(tag,"markdown:"+content);
        String file_dir = context.getExternalFilesDir("jsmindmap").getAbsolutePath()+"/";
        String html_content= FileUtil.readFile(file_dir+"index.html");

        // Escapes the markdown to sit inside a JavaScript string in the template. Backslashes are
        // doubled first so escapes added later are not doubled again. Each newline becomes
        // backslash, n, dash, which turns lines into list items, and the last step drops the dash
        // before headings. For example, the lines "# A", "B", "## C" become # A\n-B\n## C on one
        // line. The last step also turns any other -# in the text into #.
        String js_markdown=content
                .replace("\\","\\\\")
                .replace("\r","\\r")
                .replaceAll("\\n","\\\\n-")
                .replace("\"","\\\"")
                .replace("'","\\'")
                .replace("<","\\u003c")
                .replace("\u2028","\\u2028")
                .replace("\u2029","\\u2029")
                .replace("-#","#");

        html_content = html_content.replace("%@",js_markdown);
        String mind_file=file_dir+clientId+".html";
        FileUtil.writeFile(mind_file,html_content);

        //更新URL
        dbHelper.updateColumnByClientId(clientId,"chatgpt_mind_url",mind_file);
        message.setChatgpt_mind_url(mind_file);
        loadMindMapUrl(message.getChatgpt_mind_url());
    }

    /**
     * Configures the WebView for a local page and loads url, which is a file path written by
     * buildMindMap or saved earlier in chatgpt_mind_url. The settings are applied again on every
     * call.
     */
    private void loadMindMapUrl(String url){
        Log.e(tag,"url:"+url+",isWebViewInit:"+webViewInitialized);
        webViewInitialized = true;
        WebSettings webSettings = webView.getSettings();
        //设置WebView支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);//设置WebView可触摸放大缩小
        webSettings.setBuiltInZoomControls(true);//设置WebView是否使用其内置的变焦机制，该机制集合屏幕缩放控件使用，默认是false，不使用内置变焦机制。
        webSettings.setDisplayZoomControls(false);//隐藏webview缩放按钮
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        //启用或禁用WebView访问Content Provider的数据。当此设置为true ，WebView使用的应用程序将能够访问本地内容Content Provider。
        webSettings.setAllowContentAccess(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDatabaseEnabled(true);                 //启用数据库

        // Network images and loads are blocked, so the page can use only resources it can reach
        // without the network, such as local files.
        webSettings.setBlockNetworkImage(true);//同时设置下列两个方法为true
        webSettings.setBlockNetworkLoads(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){//API 26 及以上
            webSettings.setSafeBrowsingEnabled(false);
        }
        webSettings.setDomStorageEnabled(true);

        // Starts at 25 percent zoom; zoom is enabled above, so the user can enlarge the map.
        webView.setInitialScale(25);
        //加载Url
        webView.loadUrl(url);
        // Links followed inside the page are loaded in this same WebView. The client is installed
        // right after the first loadUrl.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Shares the text currently in tvContent under the dialog title, and is refused while a stream
     * runs so that partial text is not shared. For the mind-map type this is the markdown, not the
     * page.
     */
    private void shareRecord(){
        if(loading)return;
        RecordShareDialog dialog = new RecordShareDialog();
        dialog.setTextContent(title,tvContent.getText().toString());
        dialog.show(getActivity().getSupportFragmentManager(),tag);
    }

    private long lastClickTime = 0;

    /**
     * Returns true for a click less than 1000 ms after the last accepted one, and only accepted
     * clicks move lastClickTime. For example, clicks at 0, 600 and 1200 ms give false, true,
     * false, since 1200 minus 0 is at least 1000.
     */
    public boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @OnClick({R.id.layout_back, R.id.ivShare, R.id.ivRefresh})
    public void onClick(View v) {
        if (isFastClick())
            return;
        switch (v.getId()) {

            case R.id.layout_back:
                dismiss();
                break;
            case R.id.ivShare:
                shareRecord();
                break;
            case R.id.ivRefresh:
                startGeneration();
                break;
        }
    }

    @Override
    public void initData() {
        tvName.setText(title);
        if(chatType==2 && StringUtils.isNotEmpty(message.getChatgpt_summary())){
            tvContent.setText(message.getChatgpt_summary());
            rl_loading.setVisibility(View.GONE);
            svContent.setVisibility(View.VISIBLE);
        } else if(chatType==3 && StringUtils.isNotEmpty(message.getChatgpt_meeting())){
            tvContent.setText(message.getChatgpt_meeting());
            rl_loading.setVisibility(View.GONE);
            svContent.setVisibility(View.VISIBLE);
        } else if(chatType==4 && StringUtils.isNotEmpty(message.getChatgpt_classnote())){
            tvContent.setText(message.getChatgpt_classnote());
            rl_loading.setVisibility(View.GONE);
            svContent.setVisibility(View.VISIBLE);
        } else if(chatType==5 && StringUtils.isNotEmpty(message.getChatgpt_speech_text())){
            tvContent.setText(message.getChatgpt_speech_text());
            rl_loading.setVisibility(View.GONE);
            svContent.setVisibility(View.VISIBLE);
        } else if(chatType==6 && StringUtils.isNotEmpty(message.getChatgpt_language_learning_assistanc())){
            tvContent.setText(message.getChatgpt_language_learning_assistanc());
            rl_loading.setVisibility(View.GONE);
            svContent.setVisibility(View.VISIBLE);
        } else if(chatType==7 && StringUtils.isNotEmpty(message.getChatgpt_interview())){
            tvContent.setText(message.getChatgpt_interview());
            rl_loading.setVisibility(View.GONE);
            svContent.setVisibility(View.VISIBLE);
        } else if(chatType==8 && StringUtils.isNotEmpty(message.getChatgpt_diary())){
            tvContent.setText(message.getChatgpt_diary());
            rl_loading.setVisibility(View.GONE);
            svContent.setVisibility(View.VISIBLE);
        } else if(chatType==1 && StringUtils.isNotEmpty(message.getChatgpt_mind_url())){
            tvContent.setText(message.getChatgpt_mind());
            rl_loading.setVisibility(View.GONE);
            svContent.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            loadMindMapUrl(message.getChatgpt_mind_url());
        } else {
            startGeneration();
        }
    }

    /**
     * clientId is read only in buildMindMap, for the page file name and for the row whose URL is
     * updated.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setSourceContent(String sourceContent) {
        this.sourceContent = sourceContent;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setSystemPrompt(String systemPrompt) {
        this.systemPrompt = systemPrompt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(RecordMessage message) {
        this.message = message;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDbHelper(MessageReaderDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.dialog_chat_gpt;
    }

    @Override
    public void initViews() {
        // The local broadcast manager comes from the fragment's own context, not from the context
        // field.
        broadcastManager=LocalBroadcastManager.getInstance(getContext());
    }

    @Override
    protected void initStyle() {
        // Uses the RecordTypeDialog theme with the normal dialog style.
        setStyle(STYLE_NORMAL, R.style.RecordTypeDialog);
    }

    @Override
    protected void initWindow() {
        // Gives the dialog window the translucent20 color as its background.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.translucent20);
    }
}
