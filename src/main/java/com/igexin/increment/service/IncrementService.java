package com.igexin.increment.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.igexin.download.DownloadProvider;
import com.igexin.download.Downloads;
import com.igexin.download.SdkDownLoader;
import com.igexin.increment.data.AppInfo;
import com.igexin.increment.data.BasicDataHelper;
import com.igexin.increment.data.Consts;
import com.igexin.increment.data.UpLoadAppBean;
import com.igexin.increment.util.DownloadUtil;
import com.igexin.increment.util.IoUtil;
import com.igexin.increment.util.RC4Carder;
import com.igexin.increment.util.StringUtils;
import com.igexin.increment.util.UpdateUtil;
import com.igexin.increment.view.IncrementDialogView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncrementService extends Service
{
  private static IncrementService instance = null;
  public static Context context;
  public static int DEFAULT_RETRY_TIMES = 3;
  private static IncrementReceiver incrementReceiver;
  private PackageAddReceiver packageAddReceiver;
  public static UpdateUtil updateUtil = new UpdateUtil();
  public static AppInfo appInfo = new AppInfo();

  static volatile byte isThreadInit = 0;
  public static Handler msgLooperHandler;
  public static HashMap notificationInfoMap = new HashMap();
  public static HashMap appInfoMap = new HashMap();
  public static Map logoMaps = new HashMap();
  public static BasicDataHelper basicDataHelper = null;

  private static void getInstalledApp(List appList)
  {
    PackageNameComparator comparator = new PackageNameComparator();
    List installedPackages = context.getPackageManager().getInstalledPackages(0);
    int count = installedPackages.size();
    for (int j = 0; j < count; j++)
    {
      try
      {
        PackageInfo packageInfo = (PackageInfo)installedPackages.get(j);
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        UpLoadAppBean bean = new UpLoadAppBean();
        bean.setPkgName(applicationInfo.packageName);
        bean.setVersionCode(String.valueOf(packageInfo.versionCode));
        // skip system apps
        if ((0x1 & applicationInfo.flags) <= 0)
          appList.add(bean);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    Collections.sort(appList, comparator);
  }

  public static IncrementService getInstance()
  {
    return instance;
  }

  public static List getRecommendAppList(String pkgName)
  {
    ArrayList recommendList = new ArrayList();
    JSONObject request = new JSONObject();
    try
    {
      request.put("action", "recommend");
      request.put("cid", Consts.CID);
      request.put("pkgname", pkgName);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    String response = sendData(Consts.UPDATE_URL, request.toString(), DEFAULT_RETRY_TIMES);
    if (response != null)
    {
      try
      {
        JSONObject responseObject = new JSONObject(response);
        if ("1".equals(responseObject.getString("result")))
        {
          JSONArray apps = responseObject.getJSONArray("apps");
          for (int i = 0; i < apps.length(); i++)
          {
            JSONObject app = apps.getJSONObject(i);
            String appPkgName = app.getString("pkgname");
            List installedPackages = context.getPackageManager().getInstalledPackages(0);
            boolean installed = false;
            for (int k = 0; k < installedPackages.size(); k++)
            {
              if (appPkgName.equals(((PackageInfo)installedPackages.get(k)).packageName))
              {
                installed = true;
                break;
              }
            }
            // only recommend apps that are not installed yet
            if (!installed)
            {
              AppInfo recommendInfo = new AppInfo();
              recommendInfo.setPkgName(appPkgName);
              recommendInfo.setName(app.getString("name"));
              recommendInfo.setLogo(app.getString("logo_url"));
              recommendInfo.setUrl(app.getString("url"));
              recommendInfo.setFullSize(app.getLong("size"));
              if (appInfoMap.get(pkgName) != null)
              {
                recommendInfo.setTaskid(((AppInfo)appInfoMap.get(pkgName)).getTaskid());
                recommendInfo.setSendId(((AppInfo)appInfoMap.get(pkgName)).getSendId());
              }
              recommendList.add(recommendInfo);
            }
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return recommendList;
  }

  public static void notifyDownloadSuccess(String pkgName)
  {
    AppInfo info = (AppInfo)appInfoMap.get(pkgName);
    if (info != null)
    {
      if (info.getDescription() == null)
        uploadBIData(info, 3, false);
      else
        uploadBIData(info, 4, true);
    }
  }

  static String nowApplist()
  {
    ArrayList pkgNames = new ArrayList();
    List appList = new ArrayList();
    getInstalledApp(appList);
    int count = appList.size();
    if (count > 0)
      for (int j = 0; j < count; j++)
        pkgNames.add(((UpLoadAppBean)appList.get(j)).getPkgName());
    return pkgNames.toString();
  }

  protected static void parseData(String response, String pkgName, String taskid, String sendId, boolean manual)
  {
    try
    {
      JSONObject responseObject = new JSONObject(response);
      int result = responseObject.getInt("result");
      if (manual)
      {
        if (Consts.APPID == null)
          Consts.APPID = UpdateUtil.getAppid(context);
        if (Consts.APPID != null)
        {
          Intent resultIntent = new Intent("com.igexin.sdk.action." + Consts.APPID);
          resultIntent.putExtra("action", 10003);
          resultIntent.putExtra("result", result);
          context.sendBroadcast(resultIntent);
        }
      }
      if (result != 0)
      {
        IncrementDialogView.applists = getRecommendAppList(pkgName);
        Intent sendIntent = new Intent(context, IncrementService.class);
        sendIntent.putExtra("action", "send");
        sendIntent.putExtra("name", responseObject.getString("name"));
        sendIntent.putExtra("logo", responseObject.getString("logo"));
        sendIntent.putExtra("versionName", responseObject.getString("versionName"));
        sendIntent.putExtra("fullSize", responseObject.getLong("fullsize"));
        sendIntent.putExtra("diffSize", responseObject.getLong("diffsize"));
        sendIntent.putExtra("updateType", responseObject.getString("updateType"));
        sendIntent.putExtra("diffFileurl", responseObject.getString("diffFileurl"));
        sendIntent.putExtra("fullFileurl", responseObject.getString("fullFileurl"));
        sendIntent.putExtra("description", responseObject.getString("description"));
        sendIntent.putExtra("versionCode", responseObject.getString("versionCode"));
        sendIntent.putExtra("pkgName", pkgName);
        sendIntent.putExtra("taskid", taskid);
        sendIntent.putExtra("sendId", sendId);
        Message message = new Message();
        message.what = 11001;
        message.obj = sendIntent;
        sendMessage(message);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  public static void sendBIData(String biData, String biType)
  {
    Cursor cursor = null;
    try
    {
      cursor = basicDataHelper.query("biinfo", null, null, null, null, null, null);
      // keep at most 20 records: drop the oldest one
      if ((cursor != null) && (cursor.getCount() >= 20))
      {
        cursor.moveToFirst();
        int oldestId = cursor.getInt(cursor.getColumnIndex("id"));
        basicDataHelper.delete("biinfo", "id = ?", new String[] { String.valueOf(oldestId) });
      }
      ContentValues values = new ContentValues();
      values.put("value", biData);
      basicDataHelper.insert("biinfo", values);
      if (cursor != null)
        cursor.close();
      cursor = basicDataHelper.query("biinfo", null, null, null, null, null, null);
      String content = "";
      String[] ids = null;
      if (cursor != null)
      {
        int count = cursor.getCount();
        if (count > 20)
          ids = new String[20];
        else
          ids = new String[count];
        int m = 0;
        while (cursor.moveToNext() && m < 20)
        {
          int id = cursor.getInt(cursor.getColumnIndex("id"));
          String value = cursor.getString(cursor.getColumnIndex("value"));
          ids[m] = String.valueOf(id);
          m++;
          if (!content.equals(""))
            value = content + "\n" + value;
          content = value;
        }
      }
      content.getBytes();
      byte[] compressed = IoUtil.Gzip(content.getBytes());
      byte[] keyBytes = StringUtils.MD5(String.valueOf(System.currentTimeMillis()).getBytes());
      String key = new String(IoUtil.encode(keyBytes, 0), "UTF-8");
      byte[] encrypted = RC4Carder.RC4(compressed, StringUtils.MD5(keyBytes));
      JSONObject request = new JSONObject();
      request.put("BIType", biType);
      request.put("Key", key);
      request.put("isCompressed", true);
      request.put("isEncrypted", true);
      request.put("BIData", new String(IoUtil.encode(encrypted, 0), "UTF-8"));
      String url = Consts.REPORT_URL + "?action=upload_BI&cid=" + Consts.CID + "&format=json&appkey=" + "YOUR_APP_KEY";
      String response = sendData(url, request.toString(), DEFAULT_RETRY_TIMES);
      // remove the uploaded records once the server accepted them
      if ((response != null) && (new JSONObject(response).getString("result").equals("ok")))
        for (int i = 0; i < ids.length; i++)
          basicDataHelper.delete("biinfo", "id = ?", new String[] { ids[i] });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
  }

  public static void sendBIMessage(String biData, String type)
  {
    if ((biData.equals("")) || (type.equals("")))
      return;
    Message message = new Message();
    message.what = 11002;
    Bundle bundle = new Bundle();
    bundle.putString("BIData", biData);
    bundle.putString("type", type);
    message.setData(bundle);
    sendMessage(message);
  }

  public static String sendData(String url, String body, int retryTimes)
  {
    HttpPost httpPost = new HttpPost(url);
    try
    {
      byte[] bodyBytes = body.getBytes("UTF-8");
      InputStreamEntity entity = new InputStreamEntity(new ByteArrayInputStream(bodyBytes), bodyBytes.length);
      httpPost.setEntity(entity);
      DefaultHttpClient httpClient = new DefaultHttpClient();
      HttpResponse httpResponse = httpClient.execute(httpPost);
      if (httpResponse.getStatusLine().getStatusCode() == 200)
        return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    catch (ClientProtocolException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    if (retryTimes == 0)
      return null;
    return sendData(url, body, retryTimes - 1);
  }

  public static void sendMessage(Message message)
  {
    if (msgLooperHandler != null)
      msgLooperHandler.sendMessage(message);
  }

  public static void showMessageWarn(Context context, Intent intent)
  {
    boolean isFullUpdate;
    if ("full".equals(intent.getStringExtra("updateType")))
    {
      appInfo.setUrl(intent.getStringExtra("fullFileurl"));
      intent.getStringExtra("fullFileurl");
      isFullUpdate = true;
    }
    else
    {
      appInfo.setUrl(intent.getStringExtra("diffFileurl"));
      intent.getStringExtra("diffFileurl");
      isFullUpdate = false;
    }
    String name = intent.getStringExtra("name");
    String logo = intent.getStringExtra("logo");
    String pkgName = intent.getStringExtra("pkgName");
    String versionName = intent.getStringExtra("versionName");
    long fullSize = intent.getLongExtra("fullSize", 0L);
    long diffSize = intent.getLongExtra("diffSize", 0L);
    String taskid = intent.getStringExtra("taskid");
    int versionCode = Integer.parseInt(intent.getStringExtra("versionCode"));
    int oldVersion = updateUtil.getVersion(context, pkgName);
    String sendId = intent.getStringExtra("sendId");
    appInfo.setName(name);
    appInfo.setVersionName(versionName);
    appInfo.setDiffSize(diffSize);
    appInfo.setFullSize(fullSize);
    appInfo.setLogo(intent.getStringExtra("logo"));
    appInfo.setUpdateType(intent.getStringExtra("updateType"));
    appInfo.setDescription(intent.getStringExtra("description"));
    appInfo.setPkgName(pkgName);
    appInfo.setTaskid(taskid);
    appInfo.setSendId(sendId);
    appInfo.setVersionCode(versionCode);
    appInfo.setOldVer(oldVersion);
    appInfoMap.put(pkgName, appInfo);
    PendingIntent updatePendingIntent = incrementReceiver.getPendingIntent(context, appInfo, 0);
    PendingIntent defaultPendingIntent = incrementReceiver.getPendingIntent(context);
    NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
    Notification notification = new Notification();
    notification.tickerText = (name + "有更新");
    notification.defaults = Notification.DEFAULT_LIGHTS;
    notification.flags = Notification.FLAG_AUTO_CANCEL;
    int ringerMode = ((AudioManager)context.getSystemService("audio")).getRingerMode();
    if (ringerMode == AudioManager.RINGER_MODE_VIBRATE)
    {
      notification.sound = null;
      notification.defaults = (Notification.DEFAULT_VIBRATE | notification.defaults);
    }
    else if (ringerMode == AudioManager.RINGER_MODE_NORMAL)
    {
      notification.defaults = (Notification.DEFAULT_VIBRATE | notification.defaults);
      notification.defaults = (Notification.DEFAULT_SOUND | notification.defaults);
    }
    ApplicationInfo applicationInfo = context.getApplicationInfo();
    notification.icon = applicationInfo.icon;
    int layoutId = context.getResources().getIdentifier("notification_inc", "layout", applicationInfo.packageName);
    if (layoutId != 0)
    {
      notification.contentView = new RemoteViews(applicationInfo.packageName, layoutId);
      int iconId = context.getResources().getIdentifier("notification_icon", "id", applicationInfo.packageName);
      int updateIconId = context.getResources().getIdentifier("notification_update_icon", "id", applicationInfo.packageName);
      Bitmap logoBitmap = DownloadUtil.getBitmapFromUrl(logo);
      if (logoBitmap != null)
        notification.contentView.setImageViewBitmap(iconId, logoBitmap);
      else
        notification.contentView.setImageViewResource(iconId, applicationInfo.icon);
      notification.contentView.setOnClickPendingIntent(updateIconId, updatePendingIntent);
      try
      {
        InputStream is = context.getAssets().open("update.png");
        try
        {
          notification.contentView.setImageViewBitmap(updateIconId, BitmapFactory.decodeStream(is));
        }
        finally
        {
          is.close();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      int nameId = context.getResources().getIdentifier("notification_name", "id", applicationInfo.packageName);
      notification.contentView.setTextViewText(nameId, name);
      int versionId = context.getResources().getIdentifier("notification_version", "id", applicationInfo.packageName);
      notification.contentView.setTextViewText(versionId, "V" + versionName);
      int fullSizeId = context.getResources().getIdentifier("notification_fullsize", "id", applicationInfo.packageName);
      String fullSizeText = String.format("%.2f", Float.valueOf((float)fullSize / 1048576.0F)) + "M";
      notification.contentView.setTextViewText(fullSizeId, fullSizeText);
      if (!isFullUpdate)
      {
        int diffSizeId = context.getResources().getIdentifier("notification_diffsize", "id", applicationInfo.packageName);
        String diffSizeText = "只需:" + String.format("%.2f", Float.valueOf((float)diffSize / 1048576.0F)) + "M";
        notification.contentView.setTextViewText(diffSizeId, diffSizeText);
      }
      int updateTextId = context.getResources().getIdentifier("notification_update_text", "id", applicationInfo.packageName);
      notification.contentView.setTextViewText(updateTextId, "更新");
    }
    if (layoutId == 0)
      notification.setLatestEventInfo(context, "", "", defaultPendingIntent);
    else
      notification.contentIntent = updatePendingIntent;
    UpdateUtil notifyTimeUtil = new UpdateUtil();
    long lastNotifyTime = notifyTimeUtil.getNotifyTime();
    // notify at most once a day
    if (System.currentTimeMillis() - lastNotifyTime >= 86400000L)
    {
      notificationManager.notify((int)System.currentTimeMillis(), notification);
      notifyTimeUtil.updateNotifyTime();
      uploadBIData(appInfo, 1, true);
    }
  }

  static void upLoadAppList(String appListKey, long lastUploadAppListTime)
  {
    ArrayList appList = new ArrayList();
    getInstalledApp(appList);
    int count = appList.size();
    if (count > 0)
    {
      JSONObject request = new JSONObject();
      try
      {
        request.put("action", "reportApps");
        request.put("cid", Consts.CID);
        request.put("selfpkg", context.getPackageName());
        JSONArray apps = new JSONArray();
        for (int j = 0; ; j++)
        {
          if (j >= count)
          {
            String md5Str = StringUtils.getMD5Str(String.valueOf(System.currentTimeMillis()));
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
            gzipStream.write(apps.toString().getBytes());
            gzipStream.close();
            int gzipSize = byteStream.size();
            // payload: first 8 md5 chars + gzip data + last 8 md5 chars
            byte[] payload = new byte[16 + gzipSize];
            byte[] head = md5Str.substring(0, 8).getBytes();
            byte[] tail = md5Str.substring(24, 32).getBytes();
            System.arraycopy(head, 0, payload, 0, 8);
            System.arraycopy(byteStream.toByteArray(), 0, payload, 8, gzipSize);
            System.arraycopy(tail, 0, payload, gzipSize + 8, 8);
            byteStream.close();
            request.put("apps", new String(payload, "ISO-8859-1"));
            String response = sendData(Consts.UPDATE_URL, request.toString(), DEFAULT_RETRY_TIMES);
            if ((response == null) || (!"1".equals(new JSONObject(response).getString("result"))))
              break;
            BasicDataHelper.appListKey = appListKey;
            BasicDataHelper.lastUploadAppListTime = lastUploadAppListTime;
            basicDataHelper.write2DB();
            break;
          }
          JSONObject app = new JSONObject();
          app.put("pkgname", ((UpLoadAppBean)appList.get(j)).getPkgName());
          app.put("versionCode", ((UpLoadAppBean)appList.get(j)).getVersionCode());
          apps.put(app);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public static String getBIData(AppInfo info, int type, boolean withUpdateDetails)
  {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String time = dateFormat.format(new Date());
    if (withUpdateDetails)
      return time + "|" + Consts.CID + "|" + Consts.APPID + "|" + info.getTaskid() + "|" + info.getSendId() + "|" + type
          + "|" + info.getPkgName() + "|" + info.getUpdateType() + "|" + info.getOldVer() + "|"
          + info.getVersionCode();
    return time + "|" + Consts.CID + "|" + Consts.APPID + "|" + info.getTaskid() + "|" + info.getSendId() + "|" + type
        + "|" + info.getPkgName();
  }

  public static void uploadBIData(AppInfo info, int type, boolean withUpdateDetails)
  {
    String biData = getBIData(info, type, withUpdateDetails);
    if (withUpdateDetails)
    {
      sendBIMessage(biData, "2");
      return;
    }
    sendBIMessage(biData, "3");
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    context = this;
    instance = this;
    incrementReceiver = new IncrementReceiver();
    this.packageAddReceiver = new PackageAddReceiver(this);
    IntentFilter filter = new IntentFilter();
    isThreadInit = 0;
    filter.addAction("com.igexin.increment");
    filter.addAction("com.igexin.download.action.notify.click");
    filter.addAction("android.intent.action.USER_PRESENT");
    registerReceiver(incrementReceiver, filter);
    IntentFilter packageFilter = new IntentFilter();
    packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
    packageFilter.addDataScheme("package");
    registerReceiver(this.packageAddReceiver, packageFilter);
    basicDataHelper = new BasicDataHelper(context);
    String authority = "increment.download." + context.getPackageName();
    Downloads.setContentUrl(authority);
    DownloadProvider.setUriMatcher(authority);
    SdkDownLoader downLoader = SdkDownLoader.getInstantiate(context);
    downLoader.setDownloadDir("/libs/tmp/");
    if (((DownloadHandler)downLoader.getCallBack() == null))
      downLoader.setCallBack(new DownloadHandler(this));
  }

  @Override
  public void onDestroy()
  {
    if (incrementReceiver != null)
      unregisterReceiver(incrementReceiver);
    if (this.packageAddReceiver != null)
      unregisterReceiver(this.packageAddReceiver);
    if (basicDataHelper != null)
    {
      basicDataHelper.closeSQLiteDatabase();
      basicDataHelper.close();
    }
    super.onDestroy();
  }

  @Override
  public void onStart(Intent intent, int startId)
  {
    super.onStart(intent, startId);
    if (isThreadInit == 1)
    {
      Message message = new Message();
      message.what = 11001;
      message.obj = intent;
      sendMessage(message);
      return;
    }
    IncrementLooperThread looperThread = new IncrementLooperThread(intent);
    looperThread.start();
    try
    {
      // give the looper thread time to set up its handler
      Thread.sleep(100L);
      Message message = new Message();
      message.what = 11001;
      message.obj = intent;
      sendMessage(message);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Orders the uploaded app list by package name.
   */
  static class PackageNameComparator implements Comparator
  {
    @Override
    public int compare(Object first, Object second)
    {
      return ((UpLoadAppBean)first).getPkgName().compareTo(((UpLoadAppBean)second).getPkgName());
    }
  }

  /**
   * The service's worker thread: its looper runs RequestHandler.
   */
  static class IncrementLooperThread extends Thread
  {
    final Intent intent;

    IncrementLooperThread(Intent intent)
    {
      this.intent = intent;
    }

    @Override
    public void run()
    {
      Looper.prepare();
      IncrementService.msgLooperHandler = new RequestHandler();
      IncrementService.isThreadInit = 1;
      Looper.loop();
    }
  }

  /**
   * Runs the service's requests (update check, update notice, bindApp) and the BI uploads on the worker thread.
   */
  static class RequestHandler extends Handler
  {
    @Override
    public void handleMessage(Message message)
    {
      Intent intent = (Intent)message.obj;
      if ((message.what == 11001) && (intent != null))
      {
        String action = intent.getStringExtra("action");
        if ("update".equals(action))
        {
          String pkgName = intent.getStringExtra("pkgName");
          String versionCode = intent.getStringExtra("versionCode");
          final boolean manual = intent.getBooleanExtra("manual", false);
          final String taskid = intent.getStringExtra("taskid");
          final String sendId = intent.getStringExtra("sendId");
          JSONObject updateInfo = IncrementService.updateUtil.CheckUpdate(IncrementService.context, pkgName, versionCode);
          if (updateInfo != null)
            new AsyncTask<JSONObject, Void, Void>()
            {
              @Override
              protected Void doInBackground(JSONObject... params)
              {
                JSONObject checkInfo = params[0];
                try
                {
                  String packageName = checkInfo.getString("packageName");
                  String body = "{\"action\":\"queryUpdate\",\"pkgname\":" + JSONObject.quote(packageName) + ",\"versionCode\":" + JSONObject.quote(checkInfo.getString("versionCode")) + ",\"checksum\":" + JSONObject.quote(checkInfo.getString("checksum")) + "}";
                  String response = IncrementService.sendData(Consts.UPDATE_URL, body, IncrementService.DEFAULT_RETRY_TIMES);
                  if (response != null)
                    IncrementService.parseData(response, packageName, taskid, sendId, manual);
                }
                catch (JSONException e)
                {
                  e.printStackTrace();
                }
                return null;
              }
            }
            .execute(new JSONObject[] { updateInfo });
        }
        else if ("send".equals(action))
        {
          IncrementService.showMessageWarn(IncrementService.context, intent);
        }
        else if ("bindApp".equals(action))
        {
          Consts.CID = intent.getStringExtra("cid");
          Consts.APPID = intent.getStringExtra("app_id");
          String body = "{\"action\":\"" + action + "\",\"cid\":" + JSONObject.quote(String.valueOf(Consts.CID)) + ",\"app_id\":" + JSONObject.quote(String.valueOf(Consts.APPID)) + "}";
          String response = IncrementService.sendData(Consts.UPDATE_URL, body, IncrementService.DEFAULT_RETRY_TIMES);
          try
          {
            if ((response != null) && ("1".equals(new JSONObject(response).getString("result"))))
            {
              String appListKey = StringUtils.getMD5Str(IncrementService.nowApplist());
              long now = System.currentTimeMillis();
              // report the app list at most once a day and only when it changed
              if ((now - BasicDataHelper.lastUploadAppListTime > 86400000L) && (!appListKey.equals(BasicDataHelper.appListKey)))
                IncrementService.upLoadAppList(appListKey, now);
            }
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
      }
      else if (message.what == 11002)
      {
        Bundle data = message.getData();
        String biData = data.getString("BIData");
        String type = data.getString("type");
        IncrementService.sendBIData(biData, type);
      }
    }
  }

  /**
   * A package was installed: the update dialog offers to open it.
   */
  static class PackageAddReceiver extends BroadcastReceiver
  {
    final IncrementService service;

    PackageAddReceiver(IncrementService service)
    {
      this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction()) && intent.getData() != null)
        IncrementDialogView.changeInstallStatus(intent.getData().getSchemeSpecificPart());
    }
  }
}
