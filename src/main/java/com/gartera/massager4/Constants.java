/*
 * Holds app-wide constants. These are the GATT UUID strings that MainActivity uses to subscribe to
 * notifications, the preference keys that MassagerApp reads and writes, text command strings, the
 * event ids that MainActivity.onMessageEvent switches on, and image and name tables for the modes.
 */
package com.gartera.massager4;

public class Constants {
	private static final long TIME_OUT = 5000;
	/**
	 * The service UUID is passed with UUID_NOTIFY to BluetoothService.notify in
	 * MainActivity.deviceConnected once a device connects.
	 */
	public static final String UUID_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
	public static final String UUID_WRITE = "0000fff5-0000-1000-8000-00805f9b34fb";
	public static final String UUID_NOTIFY = "0000fff4-0000-1000-8000-00805f9b34fb";
	/**
	 * MassagerApp.setMassageParam stores the mode type and code through SPUtils under these keys,
	 * and getMassageParam reads them back.
	 */
	public static final String SP_CURRENT_MODE_TYPE = "SP_CURRENT_MODE_TYPE";    //当前模式
    public static final String SP_CURRENT_MODE_CODE = "SP_CURRENT_MODE_CODE";  //当前档位
    public static final String DB_NAME= "database_name";
 	/**
 	 * Command strings ending in "=" are prefixes that expect a value appended after the sign,
 	 * while those ending in "?" are complete as they stand.
 	 */
 	public static final String CMD_设置时间= "AT+CDCLK=";
   public static final String CMD_设置强度= "AT+CSTR=";
   public static final String CMD_设置模式= "AT+CMODE=";
   public static final String CMD_查询倒计时= "AT+CDCLK?";
   public static final String CMD_查询强度= "AT+CSTR?";
   public static final String CMD_查询模式= "AT+CMODE?";
   public static final String CMD_开始= "AT+QPOWS=1";
   public static final String CMD_暂停= "AT+QPOWP=0";

   

   /**
    * MyEvent carries these ids and MainActivity.onMessageEvent matches them; ids 1 and 4 reach its
    * empty default branch there.
    */
   public static final int EVENT_SCAN_DEVICES = 1;
   public static final int EVENT_CONNECTED = 2;
   public static final int EVENT_START_TREATMENT = 3;
   public static final int EVENT_SET_HISTORY = 4;
   public static final int EVENT_SET_MODE = 5;
   public static final int EVENT_BACK_PRESSED = 6;
   public static final int EVENT_SELECT_MODE_FRAGMENT = 7;


   /**
    * Holds eighteen drawable ids, so valid indexes are 0 to 17, and any larger index throws
    * ArrayIndexOutOfBoundsException.
    */
   public static int[] treatmentPics = {
      R.drawable.renwu_1,
      R.drawable.renwu_2,
      R.drawable.renwu_3,
      R.drawable.renwu_4,
      R.drawable.renwu_5,
      R.drawable.renwu_6,
      R.drawable.renwu_7,
      R.drawable.renwu_8,
      R.drawable.renwu_9,
      R.drawable.renwu_10,
      R.drawable.renwu_11,
      R.drawable.renwu_12 ,
      R.drawable.renwu_13 ,
      R.drawable.renwu_14 ,
      R.drawable.renwu_15 ,
      R.drawable.renwu_16 ,
      R.drawable.renwu_17,
      R.drawable.renwu_18 ,
   };

   /**
    * modePics and modeStrings both hold six entries, so an index from 0 to 5 is valid in either
    * array.
    */
   public static int[] modePics = {
   				R.mipmap.yuan_1,
   				R.mipmap.yuan_2,
   				R.mipmap.yuan_3,
   				R.mipmap.yuan_4,
   				R.mipmap.yuan_5,
   				R.mipmap.yuan_6
   };
	public static String[] modeStrings = {"SCRAPE","STRIKE","NEEDLE","CUP","SMOOTH","KNEAD",};

	public static int MaxDeviceCount =1;

}
