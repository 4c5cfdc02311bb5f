package com.igexin.increment.service;

import com.igexin.increment.data.UpLoadAppBean;

import java.util.Comparator;

/**
 * Orders the uploaded app list by package name.
 */
class IncrementService$1 implements Comparator
{
  @Override
  public int compare(Object first, Object second)
  {
    return ((UpLoadAppBean)first).getPkgName().compareTo(((UpLoadAppBean)second).getPkgName());
  }
}
