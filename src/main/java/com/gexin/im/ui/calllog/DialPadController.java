/*
 * Holds the dial pad's key views, the host page and the state that the key listeners share.
 * bindButtons must run before any key is pressed: it records the host, finds the keys in the
 * host's dial layout for the current orientation and gives each key a listener holding this
 * controller. Listeners add text through appendToInput. The zero key keeps its tap-cycle timing
 * here, along with its long-press popup, whose buttons dismiss it.
 */
package com.gexin.im.ui.calllog;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.gexin.im.R;

public class DialPadController {
    public Button button1 = null;
    public Button button2 = null;
    public Button button3 = null;
    public Button button4 = null;
    public Button button5 = null;
    public Button button6 = null;
    public Button button7 = null;
    public Button button8 = null;
    public Button button9 = null;
    public Button callButton = null;
    public Button zeroButton = null;
    public Button button11 = null;
    public Button deleteButton = null;
    public Button button12 = null;
    public Button addButton = null;
    public ImageButton deleteAllButton = null;
    /**
     * Set by bindButtons; listeners reach the input field, audio manager, vibrator and tone
     * generator through it, so it is null until then.
     */
    DialPage host;
    private EditText inputField;
    /**
     * lastPressTime, lastReleaseTime, pressCount and pendingPress belong to
     * ZeroCycleClickListener: successive zero taps alternate between writing the two times, and a
     * tap within 200 ms of the previous one advances pressCount through 1 to 5.
     */
    long lastPressTime = 0;
    long lastReleaseTime = 0;
    int pressCount = 1;
    boolean pendingPress = true;
    /**
     * View ids 1 to 5 for the popup's four buttons and arrow; they must differ because the popup's
     * RIGHT_OF and BELOW rules refer to them.
     */
    int firstId = 1;
    int secondId = firstId + 1;
    int thirdId = secondId + 1;
    int fourthId = thirdId + 1;
    int fifthId = fourthId + 1;
    Button popupPlusButton;
    Button popupMinusButton;
    Button popupStarButton;
    Button popupHashButton;
    ImageView popupArrow;
    /**
     * Created anew on each long press of zero; the popup's symbol listeners dismiss it before
     * appending.
     */
    public PopupWindow popup;
    RelativeLayout popupContainer;
    RelativeLayout popupContent;
    StringBuilder inputBuffer = new StringBuilder();

    public DialPadController(EditText editText) {
        inputField = editText;
    }

    /**
     * Replaces the field's text with the old text plus text, then puts the cursor at the end, so
     * input grows from the right even if the cursor was moved. Example: "12" plus "3" gives "123"
     * with the cursor at 3.
     */
    void appendToInput(String text) {
        inputBuffer.setLength(0);
        inputBuffer.append(inputField.getText());
        inputBuffer.append(text);
        inputField.setText(inputBuffer.toString());
        inputField.setSelection(inputField.getText().length());
    }

    public void bindButtons(DialPage page) {
        host = page;
        // Orientation 1 is portrait and 2 is landscape, and each layout uses its own key ids; the
        // digit fields are found only for these two values, while delete, add and clear-all share
        // one id in both.
        if (host.activity.getResources().getConfiguration().orientation == 1) {
            button1 = (Button) host.dialLayout.findViewById(R.id.button_1);
            button2 = (Button) host.dialLayout.findViewById(R.id.button_2);
            button3 = (Button) host.dialLayout.findViewById(R.id.button_3);
            button4 = (Button) host.dialLayout.findViewById(R.id.button_4);
            button5 = (Button) host.dialLayout.findViewById(R.id.button_5);
            button6 = (Button) host.dialLayout.findViewById(R.id.button_6);
            button7 = (Button) host.dialLayout.findViewById(R.id.button_7);
            button8 = (Button) host.dialLayout.findViewById(R.id.button_8);
            button9 = (Button) host.dialLayout.findViewById(R.id.button_9);
            callButton = (Button) host.dialLayout.findViewById(R.id.button_10);
            button11 = (Button) host.dialLayout.findViewById(R.id.button_11);
            zeroButton = (Button) host.dialLayout.findViewById(R.id.button_0);
        } else if (host.activity.getResources().getConfiguration().orientation == 2) {
            button1 = (Button) host.dialLayout.findViewById(R.id.button_1_1);
            button2 = (Button) host.dialLayout.findViewById(R.id.button_2_1);
            button3 = (Button) host.dialLayout.findViewById(R.id.button_3_1);
            button4 = (Button) host.dialLayout.findViewById(R.id.button_4_1);
            button5 = (Button) host.dialLayout.findViewById(R.id.button_5_1);
            button6 = (Button) host.dialLayout.findViewById(R.id.button_6_1);
            button7 = (Button) host.dialLayout.findViewById(R.id.button_7_1);
            button8 = (Button) host.dialLayout.findViewById(R.id.button_8_1);
            button9 = (Button) host.dialLayout.findViewById(R.id.button_9_1);
            callButton = (Button) host.dialLayout.findViewById(R.id.button_10_1);
            button11 = (Button) host.dialLayout.findViewById(R.id.button_11_1);
            zeroButton = (Button) host.dialLayout.findViewById(R.id.button_0_1);
        }
        deleteButton = (Button) host.dialLayout.findViewById(R.id.button_del);
        addButton = (Button) host.dialLayout.findViewById(R.id.button_add);
        deleteAllButton = (ImageButton) host.dialLayout.findViewById(R.id.button_delall);
        button1.setOnClickListener(new DigitOneClickListener(this));
        button2.setOnClickListener(new Key2ClickListener(this));
        button3.setOnClickListener(new Key3ClickListener(this));
        button4.setOnClickListener(new Key4ClickListener(this));
        button5.setOnClickListener(new Key5ClickListener(this));
        button6.setOnClickListener(new Key6ClickListener(this));
        button7.setOnClickListener(new Key7ClickListener(this));
        button8.setOnClickListener(new Key8ClickListener(this));
        button9.setOnClickListener(new Key9ClickListener(this));
        callButton.setOnClickListener(new CallClickListener(this));
        zeroButton.setOnClickListener(new ZeroCycleClickListener(this));
        // Zero has two listeners: a tap cycles symbols, a long press opens the symbol popup.
        zeroButton.setOnLongClickListener(new ZeroLongClickListener(this));
        button11.setOnClickListener(new DialClickListener(this));
        deleteButton.setOnLongClickListener(new ClearLongClickListener(this));
        deleteButton.setOnClickListener(new BackspaceClickListener(this));
        addButton.setOnClickListener(new SearchClickListener(this));
    }
}
