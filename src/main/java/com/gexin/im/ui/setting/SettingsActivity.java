/*
 * Builds and refreshes the "more" settings screen that GexinMainActivity hosts as one of its
 * pages. createView inflates the layout, caches localized strings from ResourceHolder.resources,
 * looks up every row and attaches the shared click listeners; it must run before setCurrentPage,
 * the badge updaters or showMainPage, since they all use the widgets it stores. setCurrentPage
 * then refreshes by index: 0 does a full refresh of profile, login, bind and autostart state, 2
 * refreshes only the login button, and 9 reloads every cached string and rewrites all texts. The
 * screen state is read from static fields in BasicDataManager and AppConfig, and the bind dialogs
 * are created lazily and kept in fields for later reuse and relocalization.
 */
package com.gexin.im.ui.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gexin.im.GexinMainActivity;
import com.gexin.im.R;
import com.gexin.im.ui.AppConfig;
import com.gexin.im.ui.DialogHelper;
import com.gexin.im.ui.IndicatorView;
import com.gexin.im.ui.PopupDialogs;
import com.gexin.im.ui.appcache.AppInfoPage;
import com.gexin.im.ui.appcache.AppListAdapter;
import com.gexin.im.ui.calllog.DialPage;
import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.contact2.ResourceHolder;
import im.gexin.talk.contact2.UserProfileStore;
import tina.core.contact.CallLogManager;

import java.text.MessageFormat;

public class SettingsActivity implements IndicatorView {
    /**
     * Position into the language, country and language_items arrays. loadLanguageIndex sets it
     * only on a match, so without one it keeps its previous value, which starts at 0.
     */
    int languageIndex = 0;
    GexinMainActivity mainActivity;
    Button settingsTab;
    Button appTab;

    public LinearLayout webviewLayout;
    public LinearLayout appLayout;
    public ListView settingsList;
    public AppListAdapter settingsAdapter;

    public AppInfoPage appInfoPage;

    ScrollView settingsScroll;
    RelativeLayout rootView;

    TextView unreadMsgText;
    TextView newAppText;

    ImageView cardPhotoImage;
    TextView changePhotoView;
    TextView nameView;
    private TextView bindSinaButton;
    Dialog signOutDialog;
    public ProgressDialog loadingDialog;
    public ProgressDialog progressDialog;
    TextView cardText;
    TextView noNetworkText1;
    TextView noNetworkText2;
    RelativeLayout infoProgressLayout;
    TextView infoCompleteText;
    TextView completeText;
    TextView completeDegreeText;
    ProgressBar infoProgressBar;

    public ImageView newVersionImage;

    TextView contactSyncButton;
    TextView inviteButton;
    TextView aboutButton;
    TextView feedbackButton;
    TextView smsButton;
    private TextView callManageButton;
    private TextView fluxText;
    TextView languageButton;
    TextView currentLanguageText;
    private TextView updateButton;
    private TextView smsManageButton;
    private TextView blacklistManageButton;
    TextView autostartButton;
    ImageView autostartImage;
    Button loginButton;
    private TextView bindTaobaoButton;
    private TextView shareButton;

    /**
     * Shared by the settings and recommended-app title tabs. Field initializers run in source
     * order at construction, so this listener exists before createView attaches it.
     */
    View.OnClickListener buttonClickListener = new TabSwitchListener(this);
    public ProgressDialog processingDialog;
    /**
     * Must be called before the unbind callbacks can dismiss anything. They null-check
     * processingDialog, so calling them without this is tolerated. The dialog is indeterminate and
     * not cancelable, so only code can close it.
     */
    public void initProcessingDialog() {
        processingDialog = new ProgressDialog(mainActivity);
        processingDialog.setMessage(ResourceHolder.resources.getString(R.string.processing));
        processingDialog.setIndeterminate(true);
        processingDialog.setCancelable(false);
    }
    /**
     * On success the processing spinner and sinaUnbindProgress are both closed. Each is checked
     * for null and isShowing first, because either may never have been created or may already be
     * hidden.
     */
    public void onUnbindSinaSuccess() {
        if (processingDialog != null && processingDialog.isShowing()) processingDialog.dismiss();
        Toast.makeText(mainActivity, ResourceHolder.resources.getString(R.string.un_bind_sina_ok), Toast.LENGTH_LONG).show();
        if (sinaUnbindProgress != null && sinaUnbindProgress.isShowing()) sinaUnbindProgress.dismiss();
    }

    /**
     * Unlike the success path, this leaves sinaUnbindProgress as it is and reports the failure as
     * a network-error popup instead of a toast.
     */
    public void onUnbindSinaFailed() {
        if (processingDialog != null && processingDialog.isShowing()) processingDialog.dismiss();
        PopupDialogs.showMessage(mainActivity, ResourceHolder.resources.getString(R.string.gexin_tips), ResourceHolder.resources.getString(R.string.network_error));
    }

    /**
     * Mirrors onUnbindSinaSuccess, but the extra dialog closed here is taobaoDialog, the one
     * created in showTaobaoDialog.
     */
    public void onUnbindTaobaoSuccess() {
        if (processingDialog != null && processingDialog.isShowing()) processingDialog.dismiss();
        Toast.makeText(mainActivity, ResourceHolder.resources.getString(R.string.un_bind_taobao_ok), Toast.LENGTH_LONG).show();
        if (taobaoDialog != null && taobaoDialog.isShowing()) taobaoDialog.dismiss();
    }

    /**
     * Same failure handling as the Sina case: close the spinner and show the shared network-error
     * message.
     */
    public void onUnbindTaobaoFailed() {
        if (processingDialog != null && processingDialog.isShowing()) processingDialog.dismiss();
        PopupDialogs.showMessage(mainActivity, ResourceHolder.resources.getString(R.string.gexin_tips), ResourceHolder.resources.getString(R.string.network_error));
    }

    private Button dialTab;
    private Button moreTab;

    String changePhotoText;
    String lowLevelText;
    String highLevelText;
    String perfectLevelText;
    String completeLowText;
    String completeHighText;
    String completePerfectText;
    String infoCompleteFormat;
    private String shareGexinText;

    /**
     * Read at construction time, so ResourceHolder.resources must already be loaded when this
     * object is created. Case 9 of setCurrentPage reloads it after a language change.
     */
    String shareText = ResourceHolder.resources.getString(R.string.share);

    public SettingsActivity(GexinMainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Strings are cached first because later lines use some of them, such as the bind texts. The
     * view is then inflated and wired row by row. The call ends with the language lookup, which
     * needs currentLanguageText to be found already.
     */
    public View createView(Context context) {
        changePhotoText = ResourceHolder.resources.getString(R.string.change_contact_photo);
        lowLevelText = ResourceHolder.resources.getString(R.string.low);
        highLevelText = ResourceHolder.resources.getString(R.string.high);
        perfectLevelText = ResourceHolder.resources.getString(R.string.perfect);
        completeLowText = ResourceHolder.resources.getString(R.string.complete_low);
        completeHighText = ResourceHolder.resources.getString(R.string.complete_high);
        completePerfectText = ResourceHolder.resources.getString(R.string.complete_perfect);
        infoCompleteFormat = ResourceHolder.resources.getString(R.string.info_complete_txt);
        signInText = ResourceHolder.resources.getString(R.string.sign_in);
        signOutText = ResourceHolder.resources.getString(R.string.sign_out);
        registerText = ResourceHolder.resources.getString(R.string.register);
        toBindWeiboText = ResourceHolder.resources.getString(R.string.to_bind_weibo);
        myWeiboText = ResourceHolder.resources.getString(R.string.my_weibo);
        toBindTaobaoText = ResourceHolder.resources.getString(R.string.to_bind_taobao);
        myTaobaoTradeText = ResourceHolder.resources.getString(R.string.my_taobao_trade);

        // Inflated with no parent; the caller attaches the returned rootView, and getIndicatorView
        // hands out the same instance.
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.settings, null);
        settingsTab = (Button) rootView.findViewById(R.id.title_settings);
        settingsTab.setOnClickListener(buttonClickListener);
        appTab = (Button) rootView.findViewById(R.id.title_app);
        appTab.setOnClickListener(buttonClickListener);

        settingsScroll = (ScrollView) rootView.findViewById(R.id.settings_scroll);
        appLayout = (LinearLayout) rootView.findViewById(R.id.app_layout);
        webviewLayout = (LinearLayout) rootView.findViewById(R.id.webview_layout);
        noNetworkText1 = (TextView) rootView.findViewById(R.id.no_network_text_1);
        noNetworkText2 = (TextView) rootView.findViewById(R.id.no_network_text_2);

        // The app list is built in code rather than in the layout. It lives inside webviewLayout,
        // which showMainPage clears and refills with this same ListView.
        settingsList = new ListView(mainActivity);
        settingsAdapter = new AppListAdapter(mainActivity);
        settingsList.setAdapter(settingsAdapter);
        settingsAdapter.loadAppList();
        webviewLayout.addView(settingsList);
        settingsList.setDivider(mainActivity.getResources().getDrawable(R.drawable.divider));
        settingsList.setDividerHeight(1);

        missedCallText = (TextView) rootView.findViewById(R.id.missed_call);
        unreadMsgText = (TextView) rootView.findViewById(R.id.unread_msg);
        newAppText = (TextView) rootView.findViewById(R.id.new_app);

        chatsTab = (Button) rootView.findViewById(R.id.id_bottom_chats_button);
        chatsTab.setOnClickListener(new OpenPageListener(this));
        contactsTab = (Button) rootView.findViewById(R.id.id_bottom_contacts_button);
        contactsTab.setOnClickListener(new ShareOpenListener(this));
        dialTab = (Button) rootView.findViewById(R.id.id_bottom_dial_button);
        dialTab.setOnClickListener(new ContactsOpenListener(this));
        dialTab = (Button) rootView.findViewById(R.id.id_bottom_dial_button);
        dialTab.setOnClickListener(new ProfileOpenListener(this));
        // This screen is the "more" tab, so its bottom button is drawn in the selected state:
        // selected icon, selected background and white text.
        moreTab = (Button) rootView.findViewById(R.id.id_bottom_settings_button);
        moreTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_more_sel, 0, 0);
        moreTab.setBackgroundResource(R.drawable.home_btn_bg_s);
        moreTab.setOnClickListener(new EmptyClickListener(this));
        moreTab.setTextColor(Color.WHITE);

        RelativeLayout photoLayout = (RelativeLayout) rootView.findViewById(R.id.contact_photo_layout);
        photoLayout.setOnClickListener(clickListener);
        cardPhotoImage = (ImageView) rootView.findViewById(R.id.mycard_photo_image);
        changePhotoView = (TextView) rootView.findViewById(R.id.change_photo_view);

        RelativeLayout nameLayout = (RelativeLayout) rootView.findViewById(R.id.gename_layout);
        nameLayout.setOnClickListener(clickListener);
        nameView = (TextView) rootView.findViewById(R.id.gename_view);

        infoProgressLayout = (RelativeLayout) rootView.findViewById(R.id.info_progress_layout);
        infoProgressLayout.setOnClickListener(clickListener);
        infoCompleteText =  (TextView) rootView.findViewById(R.id.info_complete_text);
        completeText =  (TextView) rootView.findViewById(R.id.complete_text);
        completeDegreeText =  (TextView) rootView.findViewById(R.id.complete_dgree_text);
        infoProgressBar = (ProgressBar) rootView.findViewById(R.id.info_progressbar);

        RelativeLayout mycardLayout = (RelativeLayout) rootView.findViewById(R.id.mycard_layout);
        mycardLayout.setOnClickListener(clickListener);
        cardText = (TextView) rootView.findViewById(R.id.mycard_text);

        RelativeLayout inviteLayout = (RelativeLayout) rootView.findViewById(R.id.invite_layout);
        inviteLayout.setOnClickListener(clickListener);
        inviteButton = (TextView) rootView.findViewById(R.id.invite_button);

        RelativeLayout upDownContactsLayout = (RelativeLayout) rootView.findViewById(R.id.up_down_contacts_layout);
        upDownContactsLayout.setOnClickListener(clickListener);
        contactSyncButton = (TextView) rootView.findViewById(R.id.up_down_contacts_button);

        RelativeLayout smsManageLayout = (RelativeLayout) rootView.findViewById(R.id.sms_manage_layout);
        smsManageLayout.setOnClickListener(clickListener);
        smsManageButton = (TextView) rootView.findViewById(R.id.sms_manage_button);

        RelativeLayout blacklistManageLayout = (RelativeLayout) rootView.findViewById(R.id.blacklist_manage_layout);
        blacklistManageLayout.setOnClickListener(clickListener);
        blacklistManageButton = (TextView) rootView.findViewById(R.id.blacklist_manage_button);

        RelativeLayout callManageLayout = (RelativeLayout) rootView.findViewById(R.id.call_manage_layout);
        callManageLayout.setOnClickListener(clickListener);
        callManageButton = (TextView) rootView.findViewById(R.id.call_manage_button);

        RelativeLayout smsLayout = (RelativeLayout) rootView.findViewById(R.id.sms_layout);
        smsLayout.setOnClickListener(clickListener);
        smsButton = (TextView) rootView.findViewById(R.id.sms_button);

        RelativeLayout statLayout = (RelativeLayout) rootView.findViewById(R.id.stat_sms_layout);
        statLayout.setOnClickListener(clickListener);
        statSmsButton = (TextView) rootView.findViewById(R.id.stat_sms_button);

        RelativeLayout fluxLayout = (RelativeLayout) rootView.findViewById(R.id.flux_layout);
        fluxLayout.setOnClickListener(clickListener);
        fluxText = (TextView) rootView.findViewById(R.id.flux_text);

        // The local named languageLayout holds the Sina bind row; the real language row is
        // langLayout further down.
        RelativeLayout languageLayout = (RelativeLayout) rootView.findViewById(R.id.bind_sina_layout);
        languageLayout.setOnClickListener(clickListener);
        bindSinaButton = (TextView) rootView.findViewById(R.id.bind_sina_button);

        RelativeLayout bindTaobaoLayout = (RelativeLayout) rootView.findViewById(R.id.bind_taobao_layout);
        bindTaobaoLayout.setOnClickListener(clickListener);
        bindTaobaoButton = (TextView) rootView.findViewById(R.id.bind_taobao_button);

        // Each bind row shows the "my account" text when bound and the "to bind" text otherwise.
        // setCurrentPage repeats this in cases 0 and 9 so the text stays current.
        bindSinaButton.setText(BasicDataManager.bindSina ? myWeiboText : toBindWeiboText);
        bindTaobaoButton.setText(BasicDataManager.bindQq ? myTaobaoTradeText : toBindTaobaoText);

        RelativeLayout shareLayout = (RelativeLayout) rootView.findViewById(R.id.gexin_share_layout);
        shareLayout.setOnClickListener(clickListener);
        shareButton = (TextView) rootView.findViewById(R.id.share_button);

        RelativeLayout autostartLayout = (RelativeLayout) rootView.findViewById(
            R.id.autostart_layout);
        autostartLayout.setOnClickListener(clickListener);
        autostartButton = (TextView) rootView.findViewById(R.id.autostart_settings_button);
        autostartImage = (ImageView) rootView.findViewById(R.id.autostart_settings_image);

        RelativeLayout langLayout = (RelativeLayout) rootView.findViewById(R.id.language_layout);
        langLayout.setOnClickListener(clickListener);
        languageButton = (TextView) rootView.findViewById(R.id.language_button);
        currentLanguageText = (TextView) rootView.findViewById(R.id.cur_language);

        RelativeLayout aboutLayout = (RelativeLayout) rootView.findViewById(R.id.about_layout);
        aboutLayout.setOnClickListener(clickListener);
        aboutButton = (TextView) rootView.findViewById(R.id.about_settings_button);

        RelativeLayout fbLayout = (RelativeLayout) rootView.findViewById(R.id.feedback_layout);
        fbLayout.setOnClickListener(clickListener);
        feedbackButton = (TextView) rootView.findViewById(R.id.feedback_settings_button);

        RelativeLayout updateLayout = (RelativeLayout) rootView.findViewById(R.id.update_layout);
        updateLayout.setOnClickListener(clickListener);
        updateButton = (TextView) rootView.findViewById(R.id.update_button);
        newVersionImage = (ImageView) rootView.findViewById(R.id.new_version);

        LinearLayout loginLayout = (LinearLayout) rootView.findViewById(R.id.login_layout);
        loginLayout.setOnClickListener(clickListener);

        loginButton = (Button) rootView.findViewById(R.id.login_button);
        loginButton.setOnClickListener(clickListener);

        // Order matters: updateLanguageText indexes language_items with languageIndex, so the
        // index is resolved first.
        loadLanguageIndex();
        updateLanguageText();

        return rootView;
    }

    /**
     * Maps the profile level into three bands and fills four widgets from it. For example, a level
     * of 50 is low, 73 is high and 95 is perfect. The bar is set to the raw level and the degree
     * text becomes "73%". It reads the cached level strings, so case 9 reassigns them before
     * calling it.
     */
    private void updateProgressInfo() {
        int level = UserProfileStore.getInstance().getLevel();
        String showTxt;
        String showComplete;
        if (level <= 50) {
            showTxt = lowLevelText;
            showComplete = completeLowText;
        } else if (level > 50 && level <= 90) {
            showTxt = highLevelText;
            showComplete = completeHighText;
        } else {
            showTxt = perfectLevelText;
            showComplete = completePerfectText;
        }
        infoCompleteText.setText(showComplete);
        // infoCompleteFormat is a MessageFormat pattern with showTxt as argument 0. MessageFormat
        // treats single quotes in the pattern as escapes.
        completeText.setText(MessageFormat.format(infoCompleteFormat, showTxt));
        infoProgressBar.setProgress(level);
        completeDegreeText.setText("" + level + "%");
    }

    /**
     * The dialog views are created lazily, for example taobaoView in showTaobaoDialog. Each block
     * is guarded so relocalization only touches views that were already inflated.
     */
    private void refreshBindViews() {
        if (weiboView != null) {
            weiboTopicText.setText(ResourceHolder.resources.getString(R.string.weibo_topic));
            weiboRegisterButton.setText(ResourceHolder.resources.getString(R.string.register));
        }

        if (taobaoView != null) {
            taobaoTopicText.setText(ResourceHolder.resources.getString(R.string.taobao_topic));
            taobaoSubscribeButton.setText(ResourceHolder.resources.getString(R.string.subscribe));
            taobaoRemarkText.setText(ResourceHolder.resources.getString(R.string.taobao_ps));
        }
    }

    /**
     * Writes geName as it is; setCurrentPage(0) substitutes the name title when it is null.
     */
    public void refreshNameText() {
        nameView.setText(BasicDataManager.geName);
    }

    /**
     * When no bitmap is cached it only asks mainActivity to load one, and the image is left
     * unchanged during this call.
     */
    public void refreshPhoto() {
        if (mainActivity.avatarBitmap != null) {
            cardPhotoImage.setImageBitmap(mainActivity.avatarBitmap);
        } else {
            mainActivity.loadAvatarBitmap();
        }
    }

    /**
     * One listener instance serves every settings row and the login button. As a field initializer
     * it is assigned at construction, before createView uses it, even though it is declared later
     * in the source.
     */
    View.OnClickListener clickListener =  new SettingsMenuClickListener(this);

    @Override
    public View getIndicatorView() {
        return rootView;
    }
     String signInText;
     String signOutText;
     String registerText;

    /**
     * Index 0 is the full refresh when the page becomes current, 2 is a login-state refresh and 9
     * is relocalization after a language change. Any other index does nothing.
     */
    @Override
    public void setCurrentPage(int pageIndex) {
        switch (pageIndex) {
            case 0:
                loadLanguageIndex();
                updateLanguageText();
                refreshLoginButton();
                // The icon mirrors AppConfig.autostart at the moment the page is shown; it is not
                // updated live here.
                autostartImage.setImageResource(
                    AppConfig.autostart ? R.drawable.autostart_y :
                                            R.drawable.autostart_n);
                nameView.setText(BasicDataManager.geName == null ?
                                     ResourceHolder.resources.getString(R.string.ge_name_title) :
                                     BasicDataManager.geName);
                updateProgressInfo();
                refreshPhoto();

                bindSinaButton.setText(BasicDataManager.bindSina ? myWeiboText : toBindWeiboText);
                bindTaobaoButton.setText(
                    BasicDataManager.bindQq ? myTaobaoTradeText : toBindTaobaoText);

                // The checks only skip redundant writes. Clearing newAppCount zeroes the count that
                // updateNewAppBadge displays.
                if (AppConfig.adShown) {
                    AppConfig.adShown = false;
                }
                if (AppConfig.newAppCount != 0) {
                    AppConfig.newAppCount = 0;
                }

                // These three calls on mainActivity run in this order on every case-0 refresh,
                // after this page's own widgets have been updated.
                mainActivity.resumeAllPages();
                mainActivity.show2Pages();
                mainActivity.destroyPages();
                // The pending flag is cleared at once, so the stored-preference check below runs
                // at most once per time the flag is set.
                if (AppConfig.guideSettingsPagePending) {
                    AppConfig.guideSettingsPagePending = false;
                    // The guide appears at most once: after
                    // it is shown the stored flag becomes 1, and commit writes it synchronously.
                    // mainActivity.chatsPage.rootView must exist at this point.
                    SharedPreferences sp = mainActivity.getSharedPreferences("locale.gexin.im", Context.MODE_MULTI_PROCESS);
                    int pageToSettings = sp.getInt("firstToSettingsPage", 0);
                    if (pageToSettings == 0) {
                        DialogHelper.getInstance().showSettingsGuide(mainActivity.chatsPage.rootView.getTop());
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putInt("firstToSettingsPage", 1);
                        ed.commit();
                    }
                }

                break;
            // Only the login button depends on session state, so this case avoids the full case-0
            // refresh.
            case 2:
                refreshLoginState();
                break;
            // Every cached string is reread from ResourceHolder.resources before any widget uses
            // it. updateProgressInfo, refreshBindViews and updateLanguageText come last, so they
            // see the new values.
            case 9:
                changePhotoText = ResourceHolder.resources.getString(R.string.change_contact_photo);
                settingsTab.setText(R.string.settings);
                appTab.setText(R.string.recommend_app);
                dialTab.setText(ResourceHolder.resources.getString(R.string.dial));
                chatsTab.setText(ResourceHolder.resources.getString(R.string.talk));
                contactsTab.setText(ResourceHolder.resources.getString(R.string.friends));
                moreTab.setText(ResourceHolder.resources.getString(R.string.more));

                signInText = ResourceHolder.resources.getString(R.string.sign_in);
                signOutText = ResourceHolder.resources.getString(R.string.sign_out);
                registerText = ResourceHolder.resources.getString(R.string.register);
                changePhotoView.setText(changePhotoText);
                // Same three-way rule as refreshLoginButton: a synced session shows sign-out,
                // sessionLast equal to 0 shows register, and any other value shows sign-in. Only
                // the text changes here, not the colors.
                loginButton.setText(BasicDataManager.isSynced ? signOutText :
                                        (BasicDataManager.sessionLast == 0 ? registerText :
                                            signInText));

                autostartButton.setText(ResourceHolder.resources.getString(R.string.settings_auto_start));
                inviteButton.setText(ResourceHolder.resources.getString(R.string.gexin_invite));
                cardText.setText(ResourceHolder.resources.getString(R.string.my_card));
                aboutButton.setText(ResourceHolder.resources.getString(R.string.settings_about));
                feedbackButton.setText(ResourceHolder.resources.getString(R.string.settings_feedback));
                languageButton.setText(ResourceHolder.resources.getString(R.string.language));
                smsButton.setText(ResourceHolder.resources.getString(R.string.settings_sms));
                callManageButton.setText(ResourceHolder.resources.getString(R.string.call_manage));
                fluxText.setText(ResourceHolder.resources.getString(R.string.flux_title));
                // The flux labels are not looked up in createView, so each one is null-checked and
                // updated only if something has assigned it.
                if (totalFluxText != null) totalFluxText.setText(ResourceHolder.resources.getString(R.string.total_flux));
                if (moveFluxText != null) moveFluxText.setText(ResourceHolder.resources.getString(R.string.move_total_flux));
                if (wifiFluxText != null) wifiFluxText.setText(ResourceHolder.resources.getString(R.string.wifi_total_flux));
                toBindWeiboText = ResourceHolder.resources.getString(R.string.to_bind_weibo);
                myWeiboText = ResourceHolder.resources.getString(R.string.my_weibo);
                toBindTaobaoText = ResourceHolder.resources.getString(R.string.to_bind_taobao);
                myTaobaoTradeText = ResourceHolder.resources.getString(R.string.my_taobao_trade);
                bindSinaButton.setText(BasicDataManager.bindSina ? myWeiboText : toBindWeiboText);
                bindTaobaoButton.setText(BasicDataManager.bindQq ? myTaobaoTradeText : toBindTaobaoText);
                contactSyncButton.setText(ResourceHolder
                       .resources.getString(R.string.smart_tools_topic_two));
                updateButton.setText(ResourceHolder.resources.getString(R.string.menu_update));
                smsManageButton.setText(ResourceHolder.resources.getString(R.string.sms_manage));
                blacklistManageButton.setText(ResourceHolder.resources.getString(R.string.blacklist_manage));
                shareGexinText = ResourceHolder.resources.getString(R.string.share_gexin);
                shareButton.setText(shareGexinText);
                shareText = ResourceHolder.resources.getString(R.string.share);
                statSmsButton.setText(ResourceHolder.resources.getString(R.string.stat_sms));
                noNetworkText1.setText(ResourceHolder.resources.getString(R.string.no_network_text_1));
                noNetworkText2.setText(ResourceHolder.resources.getString(R.string.no_network_text_2));
                lowLevelText = ResourceHolder.resources.getString(R.string.low);
                highLevelText = ResourceHolder.resources.getString(R.string.high);
                perfectLevelText = ResourceHolder.resources.getString(R.string.perfect);
                completeLowText = ResourceHolder.resources.getString(R.string.complete_low);
                completeHighText = ResourceHolder.resources.getString(R.string.complete_high);
                completePerfectText = ResourceHolder.resources.getString(R.string.complete_perfect);
                infoCompleteFormat = ResourceHolder.resources.getString(R.string.info_complete_txt);
                updateProgressInfo();
                refreshBindViews();
                updateLanguageText();
                break;
        }
    }

    /**
     * Switches the content area to the recommended-app list. webviewLayout is emptied and
     * settingsList is re-added so it appears exactly once. The app layout is shown and scrolled to
     * the top while the settings scroll is hidden. The tab underlines are swapped and the list is
     * reloaded.
     */
    public void showMainPage() {
        webviewLayout.removeAllViews();
        webviewLayout.addView(settingsList);
        webviewLayout.invalidate();
        appLayout.setVisibility(View.VISIBLE);
        appLayout.scrollTo(0, 0);
        settingsScroll.setVisibility(View.GONE);
        appTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                ResourceHolder.resources.getDrawable(R.drawable.tab_btn_sel));
        settingsTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                ResourceHolder.resources.getDrawable(R.drawable.tab_btn_normal));

        settingsAdapter.loadAppList();
    }

    private Button chatsTab;
    private Button contactsTab;

    private TextView statSmsButton;

    /**
     * The badge shows only a positive count, and only while DialPage.missedCallsSeen is false. Otherwise
     * the text is cleared and the view takes no space.
     */
    public final void updateMissedCallBadge() {
        int missed = CallLogManager.getNewMissedCount();
        if (missed > 0 && !DialPage.missedCallsSeen) {
            missedCallText.setText(String.valueOf(missed));
            missedCallText.setVisibility(View.VISIBLE);
        } else {
            missedCallText.setText("");
            missedCallText.setVisibility(View.GONE);
        }
    }

    /**
     * The count comes from BasicDataManager.retryCount. Any value of 0 or less clears the text and
     * collapses the badge with GONE; a value of 4 shows "4".
     */
    public final void updateUnreadBadge() {
        int unread = BasicDataManager.retryCount;
        if (unread > 0) {
            unreadMsgText.setText(String.valueOf(unread));
            unreadMsgText.setVisibility(View.VISIBLE);
        } else {
            unreadMsgText.setText("");
            unreadMsgText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the count in AppConfig.newAppCount. setCurrentPage(0) resets that value to 0.
     */
    public final void updateNewAppBadge() {
        // For example, 3 new apps show "3". Zero or a negative count hides the badge without
        // keeping its space.
        int newApp = AppConfig.newAppCount;
        if (newApp > 0) {
            newAppText.setText(String.valueOf(newApp));
            newAppText.setVisibility(View.VISIBLE);
        } else {
            newAppText.setText("");
            newAppText.setVisibility(View.GONE);
        }
    }

    /**
     * Public entry point used by case 2 of setCurrentPage; it simply delegates to
     * refreshLoginButton.
     */
    public final void refreshLoginState() {
        refreshLoginButton();
    }

    /**
     * Relies on signInText, signOutText and registerText being set, either by createView or by
     * case 9. A synced session uses the login background with white text; otherwise the logout
     * background with black text is used.
     */
    void refreshLoginButton() {
        if (BasicDataManager.isSynced) {
            loginButton.setText(signOutText);
            loginButton.setTextColor(Color.WHITE);
            loginButton.setBackgroundResource(R.drawable.login_btn);
        } else {
            loginButton.setText(BasicDataManager.sessionLast == 0 ? registerText : signInText);
            loginButton.setTextColor(Color.BLACK);
            loginButton.setBackgroundResource(R.drawable.logout_btn);
        }
    }

    /**
     * Requires the country array to have at least as many entries as the language array for the
     * first two indices. Each comparison calls equals on the array entry, so a null country or
     * language simply never matches.
     */
    void loadLanguageIndex() {
        String[] languages =
            ResourceHolder.resources.getStringArray(R.array.language);
        String[] countries =
            ResourceHolder.resources.getStringArray(R.array.country);

        // The first two entries are matched by country, the others by language.
        int langLen = languages.length;
        // The loop stops at the first match. For example, if AppConfig.country equals
        // countries[1], languageIndex becomes 1 and the languages are never checked. A language
        // match only counts from index 2 upward.
        for (int index = 0; index < langLen; index++) {
            if (index < 2) {
                if (countries[index].equals(AppConfig.country)) {
                    languageIndex = index;
                    break;
                }
            } else {
                if (languages[index].equals(AppConfig.language)) {
                    languageIndex = index;
                    break;
                }
            }
        }
    }

    void updateLanguageText() {
        String[] languageItems =
            ResourceHolder.resources.getStringArray(R.array.language_items);
        // language_items must have at least languageIndex + 1 entries, or the array access throws.
        currentLanguageText.setText(languageItems[languageIndex]);
    }

    View weiboView;
    View taobaoView;
    TextView weiboTopicText;
    Button weiboRegisterButton;

    Button taobaoSubscribeButton;
    TextView taobaoTopicText;
    TextView taobaoRemarkText;
    TextView totalFluxText;
    TextView moveFluxText;
    TextView wifiFluxText;

    /**
     * The account view setup is handled entirely by mainActivity.initWeibo.
     */
    public void showAccountInfo() {
        mainActivity.initWeibo();
    }

    private String toBindWeiboText;
    private String myWeiboText;
    private String toBindTaobaoText;
    private String myTaobaoTradeText;

    Dialog languageDialog;

    TextView missedCallText;

    public Dialog taobaoDialog;
    /**
     * The first call creates the themed dialog, inflates taobaoView once and keeps its child views
     * for refreshBindViews. Later calls reuse the same dialog and only show it again. A touch
     * outside closes it.
     */
    public void showTaobaoDialog() {
        if (taobaoDialog == null) {
            taobaoDialog = new Dialog(mainActivity,
                                      R.style.Theme_CustomDialog1);
            if (taobaoView == null) {
                taobaoView = LayoutInflater.from(mainActivity).inflate(
                    R.layout.taobao_page, null);

                taobaoTopicText =
                    (TextView) taobaoView.findViewById(R.id.taobao_topic);
                taobaoSubscribeButton =
                    (Button) taobaoView.findViewById(R.id.subscribe);
                // The subscribe button gets its own listener, separate from the shared
                // clickListener.
                taobaoSubscribeButton.setOnClickListener(new ShowProgressListener(this));

                taobaoRemarkText =
                    (TextView) taobaoView.findViewById(R.id.taobao_remark);
            }
            taobaoDialog.setCanceledOnTouchOutside(true);
            taobaoDialog.setContentView(taobaoView);
            taobaoDialog.show();
        } else {
            taobaoDialog.show();
        }
    }

    Dialog sinaBindDialog;
    /**
     * Any showing instance is dismissed and a new confirm dialog is built on every call. Right
     * after it is shown, a bundle with cmd 27 is broadcast through mainActivity, before the user
     * has answered.
     */
    public void showSinaBindDialog() {
        if (sinaBindDialog != null && sinaBindDialog.isShowing()) {
            sinaBindDialog.dismiss();
        }

        sinaBindDialog = PopupDialogs.buildConfirmDialog(
            mainActivity, ResourceHolder.resources.getString(R.string.gexin_tips),
                (ResourceHolder.resources.getString(R.string.is_bind_sina)),
            new ConfirmAndRestartListener(this),
            new DismissHelperListener(this));

        sinaBindDialog.show();

        Bundle lackQq = new Bundle();
        lackQq.putInt("cmd", 27);
        mainActivity.sendBundleBroadcast(lackQq);
    }

    public Dialog sinaUnbindProgress;

    /**
     * Builds dialogs keyed by the id of the row that requested them. Only the language row
     * produces one; every other id returns null. The initial checked item is languageIndex, with
     * -1 mapped to 0. The same ListView goes both to the builder and to the select listener so the
     * listener can read the choice.
     */
    public Dialog createDialog(int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            case R.id.language_layout:
                ListView languageListView = new ListView(mainActivity);
                languageDialog = PopupDialogs.buildSingleChoiceDialog(mainActivity,
                    ResourceHolder.resources.getString(R.string.choice_language),
                    ResourceHolder.resources.getStringArray(R.array.language_items),
                        languageIndex == -1 ? 0 : languageIndex, languageListView,
                    new LocaleSelectListener(this, languageListView),
                    new LocaleCancelListener(this));
                dialog =languageDialog;
                break;
            default:
                dialog =null;
                break;
        }
        return dialog;
    }

    /**
     * show and hide are required by IndicatorView; this page does nothing in either, and
     * refreshing is left to setCurrentPage.
     */
    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }
}
