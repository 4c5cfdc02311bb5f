/*
 * Holds process-wide settings as public static fields that other classes read and write directly;
 * the class itself stores nothing elsewhere. The static block sets defaults when the class first
 * loads. Most guide and feature flags start true. The counter and avatar sizes start at 0, the
 * input paddings at 8, 8 and 7, and ringSetting and vibratorSetting at -1.
 */
package com.gexin.im.ui;

import im.gexin.talk.contact2.BasicDataManager;
import im.gexin.talk.task2.MmsTextCodec;

public class AppConfig
{
  public static final String[] servicePhoneNumbers = { "10086", "10010", "10011", "10000", "10001" };
  public static int mmsPopupImageHeight;
  public static int mmsPopupImageWidth;
  public static int newAppCount;
  public static int chatAvatarHeight;
  public static int chatAvatarWidth;
  public static int displayWidth;
  public static int keyboardResizeThreshold;
  public static int avatarHeight;
  public static int avatarWidth;
  public static int inputPaddingTop;
  public static int inputPaddingBottom;
  public static int inputPaddingRight;
  public static int mmsPicHeight;
  public static int mmsPicWidth;
  public static int statusBarHeight;
  public static int displayHeight;
  public static String country;
  public static String language;
  public static int vibratorSetting;
  public static int ringSetting;
  public static String downloadBaseUrl;
  public static boolean sharedFlagA;
  public static boolean sharedFlagB;
  public static boolean guideUnGexinerTalkPending;
  public static boolean guideGexinerTalkPending;
  public static boolean sharedFlagZ;
  public static boolean autostart;
  public static boolean sharedFlagW;
  public static boolean guideBackToChatsPending;
  public static boolean guideSettingsPagePending;
  public static boolean adShown;
  public static boolean guideContactsPagePending;
  /**
   * The screen density in dots per inch (DisplayMetrics.densityDpi), set by GexinMainActivity.
   */
  public static int densityDpi;
  /**
   * Each first-time guide (first message sent through Gexin, first SMS sent, first message
   * received) is tried at most once per process; true until then.
   */
  public static boolean guideGexinSendPending = true;
  public static boolean guideSmsSendPending = true;
  public static boolean guideReceivePending = true;
  /**
   * The size app store icons are scaled to: the default app icon's (drawable defalt_appicon),
   * set with the other icon sizes by GexinMainActivity.
   */
  public static int iconWidth;
  public static int iconHeight;

  static
  {
    downloadBaseUrl = "http://wap.appstore.example/appdownload/";
    keyboardResizeThreshold = 100;
    country = "";
    language = "";
    adShown = false;
    guideSettingsPagePending = true;
    autostart = true;
    sharedFlagW = true;
    guideUnGexinerTalkPending = true;
    guideGexinerTalkPending = true;
    sharedFlagZ = true;
    sharedFlagA = true;
    sharedFlagB = true;
    guideBackToChatsPending = true;
    guideContactsPagePending = true;
    newAppCount = 0;
    avatarWidth = 0;
    avatarHeight = 0;
    inputPaddingTop = 8;
    inputPaddingBottom = 8;
    inputPaddingRight = 7;
    ringSetting = -1;
    vibratorSetting = -1;
  }

  public static String getTaobaoUrl()
  {
    // The shop link carries BasicDataManager.sessionLast, turned into a string and encoded with
    // MmsTextCodec.encode, as the s parameter; it is read on each call, so it reflects the value
    // at call time.
    return "http://shop.appstore.example/cz.php?clientid=CLIENT_ID&s=" + MmsTextCodec.encode(String.valueOf(BasicDataManager.sessionLast));
  }

  public static final void setAlertSettings(int ring, int vibrator)
  {
    // Both values are written together without checks; -1 is what they hold before the first call.
    AppConfig.ringSetting = ring;
    AppConfig.vibratorSetting = vibrator;
  }
}
