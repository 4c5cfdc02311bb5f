package com.igexin.increment.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.igexin.increment.data.BasicDataHelper;
import com.igexin.increment.data.Consts;
import com.igexin.increment.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

class IncrementService$MyHandler extends Handler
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
