/*
 * Shows a progress dialog that can switch between three looks: a horizontal bar with a
 * done-of-total counter, a spinner beside a message, or a plain centred message. All views are
 * built in code in onCreate, which runs on the first show, so values set earlier are held in
 * fields and applied when the views are made. After that, setMode switches which layout is
 * visible, and updateMessage, setMax and setProgress write to the views only while the dialog is
 * showing. The usual dismiss and the back key are ignored, and forceDismiss closes it.
 */
package com.gexin.im.ui.progress;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gexin.im.ui.AppConfig;
import com.gexin.im.util.FieldReflector;

public class ImProgressDialog extends AlertDialog {
    /**
     * ProgressDialog.STYLE_SPINNER and STYLE_HORIZONTAL choose those layouts, and any other value
     * chooses the plain message.
     */
    private int mode;

    private ProgressBar percentBar;
    private TextView messageText;
    private TextView totalText;
    private TextView countText;
    private int max;
    private int progress;
    private LinearLayout percentLayout;

    private ProgressBar spinnerBar;
    private TextView spinnerMessage;
    private LinearLayout spinnerLayout;
    private TextView plainMessage;
    private LinearLayout plainLayout;

    /**
     * Kept so that onCreate and later mode changes can show the latest text.
     */
    private String message;
    Context context;

    /**
     * Uses the panel theme by default.
     */
    public ImProgressDialog(Context context) {
        this(context, android.R.style.Theme_Panel);
        this.context = context;
    }

    public ImProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * The only way to close the dialog, since dismiss is overridden to do nothing.
     */
    public void forceDismiss() {
        super.dismiss();
    }

    /**
     * Only visibility changes here, so the views must already exist and this must be called after
     * the first show. Exactly one of the three layouts ends up visible.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (mode){
            case ProgressDialog.STYLE_SPINNER :
                percentLayout.setVisibility(View.GONE);
                spinnerLayout.setVisibility(View.VISIBLE);
                plainLayout.setVisibility(View.GONE);
                break;
            case ProgressDialog.STYLE_HORIZONTAL :
                percentLayout.setVisibility(View.VISIBLE);
                spinnerLayout.setVisibility(View.GONE);
                plainLayout.setVisibility(View.GONE);
                break;
            default:
                plainLayout.setVisibility(View.VISIBLE);
                percentLayout.setVisibility(View.GONE);
                spinnerLayout.setVisibility(View.GONE);
      }
    }

    /**
     * The text is always stored, but only the current mode's view is updated, and only while
     * showing; otherwise the text waits for the next show.
     */
    public void updateMessage(String message) {
        this.message = message;
        if (isShowing()) {
            switch (mode){
                case ProgressDialog.STYLE_SPINNER:
                    spinnerMessage.setText(message);
                    break;
                case ProgressDialog.STYLE_HORIZONTAL:
                    messageText.setText(message);
                    break;
                default:
                    plainMessage.setText(message);
                    break;
            }
        }
    }

    /**
     * Stores the title, mode, max and message, then shows the dialog. On the first show the views
     * do not exist yet, so onCreate builds them from the stored fields. On later shows, the
     * created flag taken before show makes the existing views pick up the new mode, max and
     * message.
     */
    public void showProgress(String title, int mode, int max, String message) {
        setTitle(title);
        setCancelable(true);
        this.mode = mode;
        setMax(max);
        this.message = message;
        boolean created = percentLayout != null;
        show();
        if (created) {
            setMode(mode);
            setMax(max);
            updateMessage(message);
        }
    }

    /**
     * Changing the max in horizontal mode while showing also resets the bar and counter to 0; for
     * example, setMax(20) shows 0/20.
     */
    public void setMax(int max) {
        this.max = max;
        if (isShowing() && (mode == ProgressDialog.STYLE_HORIZONTAL)) {
           percentBar.setMax(max);
           percentBar.setProgress(0);
           countText.setText(Integer.toString(0));
           totalText.setText("/" + max);
        }
    }

    /**
     * Updates only the bar and counter, and the value is ignored unless the dialog is showing in
     * horizontal mode.
     */
    public void setProgress(int progress) {
        if (isShowing() && (mode == ProgressDialog.STYLE_HORIZONTAL)) {
            percentBar.setProgress(progress);
            countText.setText(Integer.toString(progress));
        }
    }

    // Ignored on purpose: the dialog is closed only through forceDismiss().
    @Override
    public void dismiss(){
    }

    /**
     * The back key is swallowed as well, so the user cannot close the dialog.
     */
    @Override
    public void onBackPressed(){
    }

    /**
     * The view tree is built and handed to setView before super.onCreate, because AlertDialog
     * installs its content during onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LinearLayout viewIndeterminate = new LinearLayout(context);
        viewIndeterminate.setOrientation(LinearLayout.VERTICAL);
        viewIndeterminate.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        percentLayout = new LinearLayout(context);
        percentLayout.setOrientation(LinearLayout.VERTICAL);
        percentLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        messageText = new TextView(context);
        messageText.setTextSize(19);
        messageText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Sizes are fractions of AppConfig values. For example, displayHeight of 800 gives a minimum
        // height of 32 and padding of 8, and displayWidth of 480 gives a width of 240.
        messageText.setMinHeight((int)(AppConfig.displayHeight * 0.04));
        messageText.setWidth((int) (AppConfig.displayWidth * 0.5));
        messageText.setText(message);
        messageText.setPadding((int) (AppConfig.displayHeight * 0.01), 0, 0, 0);

        totalText = new TextView(context);
        totalText.setTextSize(14);
        totalText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        totalText.setMinHeight((int)(AppConfig.displayHeight * 0.04));
        // The counter and the total each take a fifth of the display width; 480 pixels gives 96
        // each.
        totalText.setWidth((int) (AppConfig.displayWidth * 0.2));
        totalText.setPadding(0, (int) (AppConfig.displayHeight * 0.01), 0, 0);
        totalText.setText("/" + max);

        countText = new TextView(context);
        countText.setTextSize(14);
        countText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        countText.setMinHeight((int)(AppConfig.displayHeight * 0.04));
        countText.setWidth((int) (AppConfig.displayWidth * 0.2));
        countText.setPadding(0, (int) (AppConfig.displayHeight * 0.01), 0, 0);
        countText.setGravity(Gravity.RIGHT);
        countText.setText(Integer.toString(progress));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(messageText);
        // The row reads message, count, then "/max", giving a label such as 3/10 beside the
        // message.
        linearLayout.addView(countText);
        linearLayout.addView(totalText);


        percentBar = new ProgressBar(context);
        // Private ProgressBar fields are set by reflection so the bar can be determinate.
        FieldReflector.setField(percentBar, "mOnlyIndeterminate", false);
        FieldReflector.setField(percentBar, "mMinHeight", new Integer(25));
        percentBar.setIndeterminate(false);
        percentBar.setProgressDrawable(context.getResources().getDrawable(
                android.R.drawable.progress_horizontal));
        percentBar.setMax(max);
        percentBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        percentBar.setMinimumHeight(15);

        percentLayout.addView(linearLayout);
        percentLayout.addView(percentBar);
        viewIndeterminate.addView(percentLayout);
        // Each layout is added to the same column and hidden unless the mode at creation selects
        // it.
        if (mode != ProgressDialog.STYLE_HORIZONTAL) {
            percentLayout.setVisibility(View.GONE);
        }

        spinnerLayout = new LinearLayout(context);
        spinnerLayout.setOrientation(LinearLayout.HORIZONTAL);
        spinnerLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        spinnerBar = new ProgressBar(context);
        // The spinner's minimum height is also set by reflection.
        FieldReflector.setField(spinnerBar, "mMinHeight", 55);
        spinnerBar.setMax(10000);
        spinnerBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        spinnerMessage = new TextView(context);
        spinnerMessage.setTextSize(22);
        spinnerMessage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        spinnerMessage.setGravity(Gravity.CENTER);
        spinnerMessage.setPadding(0, 20,0,0);
        spinnerMessage.setText(message);

        spinnerLayout.addView(spinnerBar);
        spinnerLayout.addView(spinnerMessage);
        viewIndeterminate.addView(spinnerLayout);
        if (mode !=  ProgressDialog.STYLE_SPINNER) {
            spinnerLayout.setVisibility(View.GONE);
        }

        plainLayout = new LinearLayout(context);
        plainLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        plainLayout.setMinimumHeight(65);
        plainLayout.setGravity(Gravity.CENTER);

        plainMessage = new TextView(context);
        plainMessage.setTextSize(20);
        plainMessage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        plainMessage.setGravity(Gravity.CENTER);
        plainMessage.setText(message);

        plainLayout.addView(plainMessage);
        viewIndeterminate.addView(plainLayout);
        // At creation, the plain layout stays visible only when mode is -1.
        if(mode !=  -1) {
            plainLayout.setVisibility(View.GONE);
        }

        setView(viewIndeterminate);

        super.onCreate(savedInstanceState);

    }
}
