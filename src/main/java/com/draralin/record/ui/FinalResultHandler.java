/*
 * Handles each final recognition event from the speech SDK. It appends the text to the activity's
 * transcriptBuffer, records it as a MessageSegmentVo with its timing and its index in the current
 * batch, then refreshes the segment list and the transcript view. segmentIndex and batchSize, kept
 * on the activity, split sentences into batches whose size comes from getRandomDelay. The last
 * sentence of a batch is marked with stop "1" and starts a new indented paragraph. Every non-blank
 * event also saves the full transcript to the database.
 */
package com.draralin.record.ui;


import com.draralin.record.constant.Constant;
import com.draralin.record.model.MessageSegmentVo;
import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.LogUtils;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.util.EventHandler;

/**
 * 正式结果\已确认识别内容
 */
class FinalResultHandler implements EventHandler<SpeechRecognitionEventArgs> {
        Ac_RecordingDetails activity;

        @Override
        public void onEvent(Object s, SpeechRecognitionEventArgs e) {
            final String text = e.getResult().getText();
            LogUtils.info(Ac_RecordingDetails.getTag(activity), "Final result received: " + text);
            // Blank text returns before any buffer or counter changes, so it uses up no segment
            // index.
            if (text == null || "".equals(text.trim())) {
                return;
            }

            // 段首缩进8个空格
            if (activity.transcriptBuffer.length() == 0) {
                // Eight non-breaking-space entities indent the first paragraph; later paragraphs
                // get theirs from the batch-end branch below.
                activity.transcriptBuffer.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            }
            activity.transcriptBuffer.append(text);
            // A batch size of 0 means no batch is open, so a new size is drawn for the sentences
            // that follow.
            if (Ac_RecordingDetails.getBatchSize(activity) == 0) {
                Ac_RecordingDetails.setBatchSize(activity, activity.getRandomDelay());
            }
            MessageSegmentVo segment = new MessageSegmentVo();
            // The SDK reports offset and duration in 100-nanosecond ticks, so dividing by 10000
            // gives milliseconds; for example, offset 25,000,000 and duration 12,000,000 give
            // start 2500 and end 3700.
            segment.setStart(e.getResult().getOffset().longValue() / 10000L);
            segment.setEnd(e.getResult().getOffset().longValue() / 10000L + e.getResult().getDuration().longValue() / 10000L);
            segment.setStop("0");
            segment.setClientId(activity.recordMessage.getCliendId());
            segment.setText(text);
            segment.setTranText("");
            segment.setSpeaker("");
            // The index is read before it is incremented, so the first sentence of a batch gets
            // index 0.
            int i = Ac_RecordingDetails.getSegmentIndex(activity);
            Ac_RecordingDetails.setSegmentIndex(activity, i + 1);
            segment.setIndex(i);

            // The comparison uses the incremented counter: with batchSize 3, sentences indexed 0,
            // 1 and 2 leave the counter at 3, so the third closes the batch and both counters
            // return to 0.
            if (Ac_RecordingDetails.getBatchSize(activity) == Ac_RecordingDetails.getSegmentIndex(activity)) {
                // 当前批次最后一句
                Ac_RecordingDetails.setBatchSize(activity, 0);
                Ac_RecordingDetails.setSegmentIndex(activity, 0);
                segment.setStop("1");
                activity.transcriptBuffer.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            }
            activity.segmentStore.insert(segment);
            // 每两句执行一次
            if (Ac_RecordingDetails.getSegmentIndex(activity) % 2 == 0) {
                // After a reset segmentIndex is 0, so this runs at the end of every batch as well
                // as on every even count; the DeviceService call goes to the executor, off the
                // callback thread.
                activity.executor.execute(new Runnable() {
                    @Override
                    public void run() {

                        // Only zh-CN and en-US pass true; every other language code passes false.
                        if ("zh-CN".equals(activity.languageCode) ||
                                "en-US".equals(activity.languageCode)) {
                            DeviceService.getInstance2().updateClientType(activity.clientId, true, "2");
                        } else {
                            DeviceService.getInstance2().updateClientType(activity.clientId, false, "2");
                        }
                    }
                });
            }
            // The list refresh is posted to recyclerView so it runs on the UI thread after the
            // segment has been inserted.
            activity.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    Ac_RecordingDetails.forwardRefreshList(activity);
                }
            });
            // Unlike partial results, this text has no pending font-tagged tail.
            Constant.token = activity.transcriptBuffer.toString();
            activity.transcriptContent = activity.transcriptBuffer.toString();
            RefreshContentRunnable refresh = new RefreshContentRunnable();
            refresh.activity = activity;
            activity.tvContent.post(refresh);
            activity.recordMessage.setContent(activity.transcriptContent);
            // 语音原文同步入库
            activity.dbHelper.updateContentAndCodes(activity.recordMessage.getId(), activity.transcriptContent, activity.currentLanguage.getMicrosoft_code(), activity.currentLanguage.getNuance_code(), activity.currentLanguage.getMicrosoft_translator_code());
        }
    }
