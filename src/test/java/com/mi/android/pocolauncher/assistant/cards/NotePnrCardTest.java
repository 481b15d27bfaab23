/*
 * Binds two cards through CardHost the way the assistant list binds them. The note card's editor
 * dialog must write its text to PrefsUtil under "card_data_note_str", both on Done and when its
 * header is dragged down, and the card must show that text. The train PNR card must turn down a
 * code that is not ten digits with a toast and open a status link for a valid one. It keeps the
 * last two codes, newest in "pnr_1".
 */
package com.mi.android.pocolauncher.assistant.cards;

import static com.mi.android.pocolauncher.assistant.AssistDevice.miui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.AssistDevice;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.note.ui.NoteCardView;
import com.mi.android.pocolauncher.assistant.cards.pnr.ui.TrainPnrCardView;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;
import com.miui.home.launcher.DrawerHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotePnrCardTest {

    /**
     * Builds a single-pointer event at x 10 and the given y, with its down time and event time
     * both set to now and no meta state, and dispatches it straight to the view.
     */
    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @After
    public void plainDevice() {
        AssistDevice.plain();
    }

    @Test
    public void theNoteEditorSavesWhenDoneOrDraggedDown() {
        miui("IN");
        NoteCardView card = CardHost.bind("key_note");

        // an empty note: its header opens the editor
        DrawerHost.tap(CardHost.activity, card.findViewById(R.id.card_header));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.rich_editor)).setText("call mom");
        // The editor is a Dialog, so the tap is sent through the dialog rather than the activity.
        DrawerHost.tap(editor, editor.findViewById(R.id.note_done));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isShowing());
        assertEquals("call mom", PrefsUtil.getString("card_data_note_str", ""));
        TextView note = card.findViewById(R.id.notes_text);
        assertEquals("call mom", note.getText().toString());

        // The test goes on using the editor it found earlier. So tapping the shown note is
        // expected to reopen that same dialog, not a new one.
        DrawerHost.tap(CardHost.activity, note);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.rich_editor)).setText("call mom at six");
        View header = editor.findViewById(R.id.header);
        // The pointer moves from y 10 to y 260, 250 px down, and no ACTION_UP is sent. The move
        // alone must close the editor and save the new text.
        touch(header, MotionEvent.ACTION_DOWN, 10);
        touch(header, MotionEvent.ACTION_MOVE, 260);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isShowing());
        assertEquals("call mom at six", PrefsUtil.getString("card_data_note_str", ""));
    }

    @Test
    public void aTenDigitPnrOpensItsStatusAndIsKept() {
        miui("IN");
        TrainPnrCardView card = CardHost.bind("key_train_pnr");

        DrawerHost.tap(CardHost.activity, card.findViewById(R.id.train_pnr_edit_tv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pnr_edit_text)).setText("12345");
        DrawerHost.tap(dialog, dialog.findViewById(R.id.train_pnr_dialog_proceed));
        assertEquals(card.getContext().getString(R.string.ms_train_pnr_code_invalid), ShadowToast.getTextOfLatestToast());

        // Codes are entered oldest first. Each valid one starts the status link with the code
        // appended as its key.
        for (String pnr : new String[]{"1234567890", "2345678901"}) {
            DrawerHost.tap(CardHost.activity, card.findViewById(R.id.train_pnr_edit_tv));
            dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.pnr_edit_text)).setText(pnr);
            DrawerHost.tap(dialog, dialog.findViewById(R.id.train_pnr_dialog_proceed));
            assertEquals("com.miui.hybrid://hybrid.xiaomi.com/app/com.ixigo.mix?__DSP__=true&key=" + pnr,
                    shadowOf(CardHost.activity).getNextStartedActivity().getDataString());
        }
        // After 1234567890 and then 2345678901, the newer code is in slot 1 and the older one has
        // moved to slot 2.
        assertEquals("2345678901", PrefsUtil.getString("pnr_1", ""));
        assertEquals("1234567890", PrefsUtil.getString("pnr_2", ""));
        // The second history entry holds the older code, so its tap reopens that code's link.
        DrawerHost.tap(CardHost.activity, card.findViewById(R.id.train_pnr_history2_tv));
        assertEquals("com.miui.hybrid://hybrid.xiaomi.com/app/com.ixigo.mix?__DSP__=true&key=1234567890",
                shadowOf(CardHost.activity).getNextStartedActivity().getDataString());
    }
}
