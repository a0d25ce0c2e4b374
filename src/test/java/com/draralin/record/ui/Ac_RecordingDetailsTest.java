package com.draralin.record.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.draralin.record.database.MessageReaderDbHelper;
import com.draralin.record.record.PlayService;
import com.draralin.record.record.model.RecordMessage;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.xuexiang.xutil.XUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/** A record opened as the lists open it (extra "recordMessage"), sought and played. */
@RunWith(RobolectricTestRunner.class)
public class Ac_RecordingDetailsTest {

    @org.junit.Before
    public void enableClicks() {
        butterknife.internal.Debounce.enableClicks();
    }

    @Test
    public void opensSeeksAndPlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.init(app);
        XUtil.init(app);

        File voice = new File(app.getFilesDir(), "rec1.mp3");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[64]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // as on a device, a call the player's state doesn't allow throws
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));

        RecordMessage record = new RecordMessage(1, 3, "u1", "", "", "", "hello there", true, true, "", voice.getPath());
        record.setCliendId("c1");
        record.setName("meeting");
        record.setVoicePath(voice.getPath());
        record.setSeconds(10);
        new MessageReaderDbHelper(app).insertMessage(record);

        // the bound PlayService, as Android hands it to bindService
        PlayService service = Robolectric.setupService(PlayService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), service.onBind(new Intent()));

        ActivityController<Ac_RecordingDetails> screen = Robolectric.buildActivity(Ac_RecordingDetails.class,
                new Intent(app, Ac_RecordingDetails.class).putExtra("recordMessage", record)).setup();
        Ac_RecordingDetails details = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("meeting", details.tv_title.getText().toString());
        assertEquals("hello there", details.tvContent.getText().toString());
        assertEquals(10000, details.seekBar.getMax());
        assertEquals("00:10", details.text_Duration.getText().toString());

        // dragging the seek bar to 4 s moves the player there
        details.seekBar.setProgress(4000);
        shadowOf(details.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(details.seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4000, service.getCurrentPosition2());
        assertEquals("00:04", details.text_Current.getText().toString());

        // dragging the waveform left by ten bars (five seconds, past the touch slop) seeks to the 9 s it shows
        int bars = 10 * details.dragWaveform.dpToPx(2f);
        details.dragWaveform.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        details.dragWaveform.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 - bars, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9000, service.getCurrentPosition2());

        // straight to the bound handler: butterknife's debounce flag is static and may be left
        // closed by an earlier test's click
        details.onClick(details.ivPlay);
        assertTrue(service.isPlaying2());
        assertTrue(service.getCurrentPosition2() >= 4000);

        // closing the screen unbinds; the service's progress thread ends with it
        screen.pause().stop().destroy();
        service.onDestroy();
    }
}
