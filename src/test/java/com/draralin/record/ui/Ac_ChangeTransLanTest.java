/*
 * Opens the speech language picker with the extras the recording screen sends, checks which row is
 * ticked, picks another row and reads the result intent. The tick helper is shared with
 * Ac_ChooseLangTest.
 */
package com.draralin.record.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.draralin.record.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The speech language picker, opened as the recording screen opens it, returns the chosen language. */
@RunWith(RobolectricTestRunner.class)
public class Ac_ChangeTransLanTest {

    /**
     * The extras say voice mode, the currently stored code "eng-USA", and list type 1.
     */
    @Test
    public void returnsThePickedLanguage() {
        // Ac_Recording's tvBottomLang: the stored code, voice mode, Microsoft languages only
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_ChangeTransLan.class)
                .putExtra("isVoice", true).putExtra("code", "eng-USA").putExtra("type", 1);
        Ac_ChangeTransLan picker = Robolectric.buildActivity(Ac_ChangeTransLan.class, intent).setup().get();
        // With these extras the picker hides its tvLanguage header.
        assertEquals(View.GONE, picker.findViewById(R.id.tvLanguage).getVisibility());

        RecyclerView list = picker.findViewById(R.id.rlData);
        // tick returns the visibility of a row's second child; VISIBLE marks the current language,
        // and the others use INVISIBLE so rows keep the same layout.
        assertEquals(View.VISIBLE, Ac_ChooseLangTest.tick(list, 1)); // eng-USA
        assertEquals(View.INVISIBLE, Ac_ChooseLangTest.tick(list, 2));
        // Clicking row 2 chooses that language and closes the picker with it.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // One row gives three values: the code, the display name and a separate baiduCode, and the
        // caller receives all three.
        assertEquals("jpn-JPN", result.getStringExtra("code"));
        assertEquals("Japanese", result.getStringExtra("name"));
        assertEquals("jp", result.getStringExtra("baiduCode"));
    }
}
