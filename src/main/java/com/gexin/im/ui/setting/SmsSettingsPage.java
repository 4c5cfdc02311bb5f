/*
 * Builds the SMS settings screen and keeps its summary texts in step with settings held in
 * AppConfig and BasicDataManager. createView inflates the layout, attaches one shared
 * SettingsItemClickListener to the five setting rows and fills the summaries. createDialog builds
 * the choice dialog for a row id, with item and dismiss listeners that receive this page.
 * setCurrentPage with 0 re-reads the values into the summaries and the send-SMS image; with 9 it
 * re-reads every label and option array from the current resources.
 */
package com.gexin.im.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.IndicatorView;
import com.gexin.im.ui.PopupDialogs;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;

public class SmsSettingsPage implements IndicatorView {
		
    public RelativeLayout root;
    GexinMainActivity activity;
    
    TextView titleText;
    TextView soundButton;
    TextView curSound;
    TextView smsInterceptButton;
    TextView curSmsIntercept;
    TextView smsButton;
    ImageView settingsImage;
    
    TextView audioText;
    TextView audioOfflineButton;
    TextView audioUngexinerButton;
    TextView curAudioOffline;
    TextView curAudioUngexiner;
    
    Dialog soundDialog;
    Dialog smsInterceptDialog;
    Dialog audioOfflineDialog;
    Dialog audioUngexinerDialog;
    
    /**
     * Labels of the sound multi-choice dialog, index-aligned with soundChecked.
     */
    String[] soundOptions = { 
    		ResourceHolder.resources.getString(R.string.sound_ring),
    		ResourceHolder.resources.getString(R.string.sound_vibrator),
    		ResourceHolder.resources.getString(R.string.sound_multi)
    		};
    /**
     * The sound dialog receives this array itself as an argument; the initializer copies only
     * multiMsgNoWarning, and loadSoundChecked fills all three entries.
     */
    boolean[] soundChecked = { 
    		false, false, 
    		BasicDataManager.multiMsgNoWarning 
    };
    /**
     * Order matches the interceptSMS values 0 to 3 used by refreshInterceptText and by the
     * dialog's initial selection.
     */
    String[] smsInterceptOptions ={
    		ResourceHolder.resources.getString(R.string.show_msg_content),
    		ResourceHolder.resources.getString(R.string.not_show_msg_content),
    		ResourceHolder.resources.getString(R.string.show_msg_by_system),
    		ResourceHolder.resources.getString(R.string.no_box_notify)
    		};
    
    /**
     * Index 0 is web MMS and index 1 unsent, matching the 1:0 selection built from
     * isOfflineVoiceUnsent in createDialog.
     */
    String[] audioOfflineOptions = {
    		ResourceHolder.resources.getString(R.string.web_mms),
    		ResourceHolder.resources.getString(R.string.unsend)
    		};
    
    /**
     * Same index meaning as audioOfflineOptions, tied to isNonGexinVoiceUnsent.
     */
    String[] audioUngexinerOptions = {
    		ResourceHolder.resources.getString(R.string.web_mms),
    		ResourceHolder.resources.getString(R.string.unsend)
    		};
    
    /**
     * One instance serves all five setting rows.
     */
    View.OnClickListener rowClickListener = new SettingsItemClickListener(this);
    
    String[] sendSmsOptions = {
    		ResourceHolder.resources.getString(R.string.message_always_allow),
    		ResourceHolder.resources.getString(R.string.message_always_ask)
    		};
    
	public SmsSettingsPage(GexinMainActivity activity){
		this.activity = activity;
	}
	
	@Override
	public View getIndicatorView() {
		return root;
	}

	/**
	 * Must run before setCurrentPage or any refresh method, since those write into the views found
	 * here.
	 */
	public View createView(Context mContext){
        root = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.sms_settings_page, null);
        this.titleText = (TextView)root.findViewById(R.id.sms_settings_title);
        ImageButton backButton = (ImageButton) root.findViewById(R.id.backButton);
        backButton.setOnClickListener(new SoundClickListener(this));
        RelativeLayout soundLayout = (RelativeLayout)root.findViewById(R.id.sound_layout);
        soundLayout.setOnClickListener(rowClickListener);
        soundButton = (TextView)root.findViewById(R.id.sound_button);
        curSound = (TextView)root.findViewById(R.id.cur_sound);
        RelativeLayout smsInterceptLayout = (RelativeLayout)root.findViewById(R.id.sms_intercept_layout);
        smsInterceptLayout.setOnClickListener(rowClickListener);
        smsInterceptButton = (TextView) root.findViewById(R.id.sms_intercept_button);
        curSmsIntercept = (TextView)root.findViewById(R.id.cur_sms_intercept);
        RelativeLayout smsLayout = (RelativeLayout) root.findViewById(R.id.sms_layout);
        smsLayout.setOnClickListener(rowClickListener);
        smsButton = (TextView) root.findViewById(R.id.sms_button);
        settingsImage = (ImageView) root.findViewById(R.id.sms_settings_image);
        
        
        audioText = (TextView) root.findViewById(R.id.settings_audio_text);
        RelativeLayout audioOfflineLayout = (RelativeLayout) root.findViewById(R.id.audio_offline_layout);
        audioOfflineLayout.setOnClickListener(rowClickListener);
        audioOfflineButton = (TextView) root.findViewById(R.id.audio_offline_button);
        curAudioOffline = (TextView) root.findViewById(R.id.cur_audio_offline);

        RelativeLayout audioUngexinerLayout = (RelativeLayout) root.findViewById(R.id.audio_ungexiner_layout);
        audioUngexinerLayout.setOnClickListener(rowClickListener);
        audioUngexinerButton = (TextView) root.findViewById(R.id.audio_ungexiner_button);
        curAudioUngexiner = (TextView) root.findViewById(R.id.cur_audio_ungexiner);
        
        // Loading the check states before any dialog exists lets the first sound dialog open with
        // the stored settings.
        loadSoundChecked();
        refreshSoundText();
        refreshInterceptText();
        refreshAudioOfflineText();
        refreshAudioUngexinerText();
        
        return root;
	}	
	
	@Override
	public void setCurrentPage(int currentPage) {
		switch (currentPage) {
			case 0:
				loadSoundChecked();
				refreshSoundText();
				refreshAudioOfflineText();
				refreshAudioUngexinerText();
				refreshInterceptText();
				// Always-allow shows autostart_n, otherwise autostart_y; only page code 0 updates
				// this image.
				settingsImage.setImageResource(BasicDataManager.alwaysAllowSendSms? R.drawable.autostart_n: R.drawable.autostart_y);
				break;
			case 9:
				titleText.setText(ResourceHolder.resources.getString(R.string.settings_sms));

				// Summary texts are read straight from resources rather than from the option
				// arrays, so refreshing them before the arrays are rebuilt is harmless.
				refreshSoundText();
		        // Fresh array instances mean dialogs built after this call get the new strings;
		        // soundChecked is not touched here.
		        soundOptions = new String[] { 
		        		ResourceHolder.resources.getString(R.string.sound_ring),
		        		ResourceHolder.resources.getString(R.string.sound_vibrator),
		        		ResourceHolder.resources.getString(R.string.sound_multi)
		        		};
				refreshInterceptText();
				smsInterceptOptions = new String[]{ 
						ResourceHolder.resources.getString(R.string.show_msg_content),
						ResourceHolder.resources.getString(R.string.not_show_msg_content),
						ResourceHolder.resources.getString(R.string.show_msg_by_system),
						ResourceHolder.resources.getString(R.string.no_box_notify)
						};
		        
		        audioOfflineOptions = new String[]{
		        		ResourceHolder.resources.getString(R.string.web_mms),
		        		ResourceHolder.resources.getString(R.string.unsend)
		        		};
		        
		        audioUngexinerOptions = new String[]{
		        		ResourceHolder.resources.getString(R.string.web_mms),
		        		ResourceHolder.resources.getString(R.string.unsend)
		        		};
		        
		        soundButton.setText(ResourceHolder.resources.getString(R.string.sound));
		        smsInterceptButton.setText(ResourceHolder.resources.getString(R.string.new_msg_notify));
				smsButton.setText(ResourceHolder.resources.getString(R.string.sms_send_ask));
				audioText.setText(ResourceHolder.resources.getString(R.string.settings_audio_text));
		        audioOfflineButton.setText(ResourceHolder.resources.getString(R.string.settings_audio_item1));
		        audioUngexinerButton.setText(ResourceHolder.resources.getString(R.string.settings_audio_item2));
				refreshAudioOfflineText();
				refreshAudioUngexinerText();
				sendSmsOptions = new String[]{
						ResourceHolder.resources.getString(R.string.message_always_allow),
						ResourceHolder.resources.getString(R.string.message_always_ask)
						};
				break;
		}
	}
	
	/**
	 * Returns null for any id other than the four handled rows, sms_layout included. Each call
	 * builds a new ListView and dialog and stores the dialog in that row's field, replacing the
	 * previous one; the selection listener gets the same ListView the dialog was built with.
	 */
	public Dialog createDialog(int id){
		Dialog dialog;
		switch (id) {
		case R.id.sound_layout:
			ListView listView = new ListView(activity); 
			soundDialog = PopupDialogs.buildMultiChoiceDialog(activity, ResourceHolder.resources.getString(R.string.sound), soundOptions, soundChecked, listView, new RingtoneSaveListener(this, listView), new ConfirmDismissListener(this));
			dialog = soundDialog;
			break;
		case R.id.sms_intercept_layout:
			ListView listView2 = new ListView(activity);
			// 1.显示内容 2.不显示内容 3.系统通知
			smsInterceptDialog = PopupDialogs.buildSingleChoiceDialog(activity, ResourceHolder.resources.getString(R.string.new_msg_notify), smsInterceptOptions, BasicDataManager.interceptSMS, listView2, new LanguageSelectListener(this, listView2), new SelectDismissListener(this));
			dialog = smsInterceptDialog;
			break;
		case R.id.audio_offline_layout:
			ListView listView3 = new ListView(activity);
			// 1.web离线彩信 2.暂不发送
			audioOfflineDialog = PopupDialogs.buildSingleChoiceDialog(activity, ResourceHolder.resources.getString(R.string.settings_audio_item1), audioOfflineOptions, BasicDataManager.getInstance().isOfflineVoiceUnsent() ? 1:0, listView3, new BoolSelectListener(this, listView3), new BoolDismissListener(this));
			dialog = audioOfflineDialog;
			break;
		case R.id.audio_ungexiner_layout:
			ListView listView4 = new ListView(activity);
			// 1.web离线彩信 2.暂不发送
			audioUngexinerDialog = PopupDialogs.buildSingleChoiceDialog(activity, ResourceHolder.resources.getString(R.string.settings_audio_item2), audioUngexinerOptions, BasicDataManager.getInstance().isNonGexinVoiceUnsent() ? 1:0, listView4, new SwitchSelectListener(this, listView4), new SoundDialogCancelListener(this));
			dialog = audioUngexinerDialog;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	
	@Override
	public void show() {

	}

	@Override
	public void hide() {
	}
	
	/**
	 * Clears all three flags in place, keeping the very array the sound dialog was given.
	 */
	void resetSoundChecked(){
		for(int i = 0; i < soundChecked.length; i++){
			soundChecked[i] = false;
		}
	}
	
	/**
	 * A setting value of 0 means checked: ringSetting 0 with vibratorSetting 1 gives {true, false,
	 * multiMsgNoWarning}.
	 */
	void loadSoundChecked(){
		soundChecked[0] = (AppConfig.ringSetting == 0);
		soundChecked[1] = (AppConfig.vibratorSetting == 0);
		soundChecked[2] = BasicDataManager.multiMsgNoWarning;
	}
	
	/**
	 * Uses the same 0-is-on rule: both nonzero show no_notification, only vibrator at 0 shows the
	 * vibrate label, only ring at 0 the ring label, and both at 0 join ring and vibrator with a
	 * slash; multiMsgNoWarning is not shown here.
	 */
	void refreshSoundText(){
		String soundText;
		if(AppConfig.ringSetting != 0 && AppConfig.vibratorSetting != 0){
			soundText = ResourceHolder.resources.getString(R.string.no_notification);
		}else if(AppConfig.ringSetting != 0 && AppConfig.vibratorSetting == 0){
			soundText = ResourceHolder.resources.getString(R.string.sound_vibrator);
		}else if(AppConfig.ringSetting == 0 && AppConfig.vibratorSetting != 0){
			soundText = ResourceHolder.resources.getString(R.string.sound_ring);
		}else{
			soundText = ResourceHolder.resources.getString(R.string.ring) + "/" + ResourceHolder.resources.getString(R.string.vibrator);
		}
		
		curSound.setText(soundText);
	}
	
	void refreshInterceptText(){
		String smsInterceptText = "";
		switch (BasicDataManager.interceptSMS) {
		case 0:
			smsInterceptText = ResourceHolder.resources.getString(R.string.show_content);
			break;
		case 1:
			smsInterceptText = ResourceHolder.resources.getString(R.string.not_show_content);
			break;
		case 2:
			smsInterceptText = ResourceHolder.resources.getString(R.string.show_by_system);
			break;
		case 3:
			smsInterceptText = ResourceHolder.resources.getString(R.string.no_show_alert);
			break;
		default:
			// Values outside 0 to 3 leave the summary empty.
			break;
		}
		curSmsIntercept.setText(smsInterceptText);
	}
	
	void refreshAudioOfflineText(){
		// Shows the unsend string when offline voice is held back, otherwise the web MMS string.
		curAudioOffline.setText(ResourceHolder.resources.getString(BasicDataManager.getInstance().isOfflineVoiceUnsent() ?R.string.unsend:R.string.web_mms));
	}
	
	void refreshAudioUngexinerText(){
		// Same two-way choice for recipients reported by isNonGexinVoiceUnsent.
		curAudioUngexiner.setText(ResourceHolder.resources.getString(BasicDataManager.getInstance().isNonGexinVoiceUnsent() ? R.string.unsend: R.string.web_mms));
	}

}
