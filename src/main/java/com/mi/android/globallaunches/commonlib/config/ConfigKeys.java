/*
 * Parameter names read through the RemoteConfig getters. The fields are public, static and not
 * final, so any code can reassign them.
 */
package com.mi.android.globallaunches.commonlib.config;

public final class ConfigKeys {

  public static String olaKey = "MS_ola_Notmi";
  public static String stockKey = "MS_stock_Notmi";
  public static String cricketKey = "MS_cricket_Notmi";
  public static String utilitiesKey = "MS_utilities_Notmi";

  public static String homescreenLayoutKey = "homescreen_gp_layout";
  public static String predictionStrategyKey = "prediction_strategy";
}
