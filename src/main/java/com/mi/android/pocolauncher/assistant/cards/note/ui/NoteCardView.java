/*
 * Shows one text note on a card and edits it in a near full-screen dialog. The note is read from
 * preferences under "card_data_note_str" when the view is built, shown by onDataLoaded, and
 * written back each time the edit dialog is dismissed. Tapping the text, or the header while the
 * note is empty, opens one lazily built dialog that both paths share: its show listener fills the
 * editor from noteText, and its dismiss listener copies the editor back, resizes the card, rewires
 * the header and saves. The holder is set active when editing starts and inactive when the dialog
 * is cancelled.
 */
package com.mi.android.pocolauncher.assistant.cards.note.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NoteCardView  extends BaseView implements View.OnClickListener {

    /**
     * Looked up in initViews, so it is null before that and getContentView returns null too.
     */
    private TextView notesText;

    /**
     * Y of the last ACTION_DOWN on the dialog header; the drag check measures later moves against
     * it.
     */
    float touchStartY;
    /**
     * Built on the first tap from either path and then reused, so its listeners are attached only
     * once.
     */
    Dialog editDialog;
    /**
     * Current note text, empty when nothing was saved; isExpandedByDefault and the show listener
     * both read it.
     */
    String noteText;

    public NoteCardView(Context context) {
        this(context, null);
    }

    public NoteCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getContext();
        // Read before any child view exists; it only reaches the screen later, through
        // onDataLoaded.
        noteText = PrefsUtil.getString("card_data_note_str", "");
    }

    @Override
    public final void onDataLoaded(Object data) {
        super.onDataLoaded(data);
        // Shows the noteText field and ignores the data argument, so a caller must set noteText
        // first, as the dismiss listener does.
        notesText.setText(noteText);
    }

    @Override
    public final void initViews() {
        super.initViews();
        notesText = (TextView) findViewById(R.id.notes_text);
        notesText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View v) {
                // Set before the dialog opens; only the cancel listener sets it back to false.
                AssistHolderController.getInstance().setHolderActive(true);
                if(editDialog == null) {
                    editDialog = new Dialog(NoteCardView.this.getContext(), R.style.ms_style_card_note_dialog);
                    // Dialog.cancel also dismisses, so a touch outside runs the cancel listener
                    // and then the dismiss listener.
                    editDialog.setCanceledOnTouchOutside(true);
                    editDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            AssistHolderController.getInstance().setHolderActive(false);
                        }
                    });
                    editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The editor text becomes the note; apart from the constructor, this
                            // is the only place noteText changes.
                            EditText inputView = (EditText) editDialog.findViewById(R.id.rich_editor);
                            noteText = inputView.getText().toString();
                            // Setting the height back to wrap content lets the card grow or shrink
                            // to fit the edited text.
                            ViewGroup.LayoutParams params = getContentView().getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            getContentView().setLayoutParams(params);

                            // Rerun because the header's click depends on whether the note is now
                            // empty.
                            setupHeaderClick();
                            onDataLoaded(noteText);
                            getContext();
                            // Saved under the same key the constructor reads, so the edit survives
                            // a new view.
                            PrefsUtil.putString("card_data_note_str", noteText);
                            Boolean isEmpty = TextUtils.isEmpty(noteText);
                            new StringBuilder("finishNoteEdit: ").append(isEmpty ? -1 : 1);
                        }
                    });
                    editDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialog) {
                            // Runs on every show, so reopening reloads noteText instead of
                            // whatever the editor last held.
                            EditText input = editDialog.findViewById(R.id.rich_editor);
                            input.setText(noteText);
                            if(!TextUtils.isEmpty(noteText)) {
                                // Puts the caret after the last character, e.g. note "abc" gives
                                // selection 3; skipped for an empty note.
                                input.setSelection(noteText.length());
                            }
                        }
                    });
                    // The layout is set on the window before show, and the done button and header
                    // lookups below come after it.
                    editDialog.getWindow().setContentView(R.layout.ms_layout_card_note_edit);
                    editDialog.show();
                    Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    WindowManager.LayoutParams lp = editDialog.getWindow().getAttributes();
                    // Full display width and display height less 100 px, e.g. a 1080×2340 display
                    // gives a 1080×2240 dialog.
                    lp.width = display.getWidth();
                    lp.height = display.getHeight()-100;
                    editDialog.getWindow().setAttributes(lp);
                    // Clearing these two flags lets the dialog window take focus and the soft
                    // keyboard.
                    editDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    // Keeps the keyboard shown and does not resize or pan the window when it
                    // opens.
                    editDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE|
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                    // The done button goes to this view's onClick, which cancels the dialog.
                    editDialog.findViewById(R.id.note_done).setOnClickListener(NoteCardView.this);
                    LinearLayout header = (LinearLayout)editDialog.findViewById(R.id.header);
                    // Dragging the header down closes the editor
                    header.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Returning true below consumes the down event, which keeps the move
                            // events coming to this listener.
                            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                                touchStartY = event.getY();
                            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                                // A move more than 200 px below the start cancels, e.g. down at
                                // y=40 and a move at y=241.
                                if(event.getY() > touchStartY + 200) {
                                    editDialog.cancel();
                                    return false;
                                }
                            }
                            return true;
                        }
                    });
                } else {
                    // Later taps only reshow the dialog, and the show listener refreshes the
                    // editor text.
                    editDialog.show();
                }
                // Reports the click to the analytics SDK.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public final void onEnter() {
    }

    @Override
    public final void onExit() {
        super.onExit();
    }

    @Override
    public View getContentView() {
        return notesText;
    }

    @Override
    public final boolean isExpandedByDefault() {
        // A null or empty note counts as expanded, and that is what makes the header open the
        // editor.
        if(TextUtils.isEmpty(noteText)) {
            return true;
        }
        return false;
    }

    @Override
    public final void onRefresh() {

    }

    @Override
    public final void onBind() {
        super.onBind();
    }

    @Override
    public final void onUnbind() {
        // Cancelling runs both listeners, so leaving the card saves the edit and clears the
        // holder's active state.
        if(editDialog != null) {
            editDialog.cancel();
        }
    }

    @Override
    public final void onClear() {

    }

    @Override
    public final void setupHeaderClick() {
        // An empty note makes the header open the same editor as tapping the text; a non-empty
        // note clears the header click. Called again after each edit.
        LinearLayout cardHeader = (LinearLayout) findViewById(R.id.card_header);
        if (isExpandedByDefault()) {
            cardHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public final void onClick(View v) {
                    AssistHolderController.getInstance().setHolderActive(true);
                    if(editDialog == null) {
                        // Builds the dialog the same way as the text tap in initViews; whichever
                        // path runs first creates it.
                        editDialog = new Dialog(NoteCardView.this.getContext(), R.style.ms_style_card_note_dialog);
                        editDialog.setCanceledOnTouchOutside(true);
                        editDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                AssistHolderController.getInstance().setHolderActive(false);
                            }
                        });
                        editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                EditText inputView = (EditText) editDialog.findViewById(R.id.rich_editor);
                                noteText = inputView.getText().toString();
                                ViewGroup.LayoutParams params = getContentView().getLayoutParams();
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                getContentView().setLayoutParams(params);

                                setupHeaderClick();
                                onDataLoaded(noteText);
                                getContext();
                                PrefsUtil.putString("card_data_note_str", noteText);
                                Boolean isEmpty = TextUtils.isEmpty(noteText);
                                new StringBuilder("finishNoteEdit: ").append(isEmpty ? -1 : 1);
                            }
                        });
                        editDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                            @Override
                            public void onShow(DialogInterface dialog) {
                                EditText input = editDialog.findViewById(R.id.rich_editor);
                                input.setText(noteText);
                                if(!TextUtils.isEmpty(noteText)) {
                                    input.setSelection(noteText.length());
                                }
                            }
                        });
                        editDialog.getWindow().setContentView(R.layout.ms_layout_card_note_edit);
                        editDialog.show();
                        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                        WindowManager.LayoutParams lp = editDialog.getWindow().getAttributes();
                        lp.width = display.getWidth();
                        lp.height = display.getHeight()-100;
                        editDialog.getWindow().setAttributes(lp);
                        editDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        editDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE|
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                        editDialog.findViewById(R.id.note_done).setOnClickListener(NoteCardView.this);
                        LinearLayout header = (LinearLayout)editDialog.findViewById(R.id.header);
                        // Dragging the header down closes the editor
                        header.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                                    touchStartY = event.getY();
                                } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                                    if(event.getY() > touchStartY + 200) {
                                        editDialog.cancel();
                                        return false;
                                    }
                                }
                                return true;
                            }
                        });
                    } else {
                        editDialog.show();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            // With a saved note, tapping the header does nothing.
            cardHeader.setOnClickListener(null);
        }
        // The expanded state is applied only after the header listener has been chosen.
        initExpandState();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the done button cancels; any other view passed in is just tracked.
        if(v.getId() == R.id.note_done) {
            if(editDialog != null) {
                editDialog.cancel();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
