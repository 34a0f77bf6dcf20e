/*
 * Creates the BleManager at startup and sets Calligraphy's default font for the app. Static
 * helpers also store and load the current mode type and code through SPUtils, under keys from
 * Constants.
 */
package com.gartera.massager4;

import android.app.Application;
import android.content.Context;

import com.gartera.massager4.utils.SPUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.utils.BleLog;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MassagerApp extends Application{


  private BleManager bleManager;


	/**
	 * Normally returns the instance created in onCreate; the null branch builds one only if none
	 * exists yet.
	 */
	public BleManager getBleManager() {
		if (bleManager == null) {
			bleManager = new BleManager(this);
		}
		return bleManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		bleManager = new BleManager(this);
		// Turns on the BLE library's log output.
		BleLog.isPrint = true;

		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
			  .setDefaultFontPath("fonts/arvo.ttf")
	                        .setFontAttrId(R.attr.fontPath)
	                        .build()
		 );
	}

    public static void setMassageParam(Context context, int type, int code) {
        SPUtils.set(context, Constants.SP_CURRENT_MODE_TYPE, type);
        SPUtils.set(context, Constants.SP_CURRENT_MODE_CODE, code);
    }

     public static int[] getMassageParam(Context context) {
        // Both values default to -1 when nothing has been stored, so a fresh install returns {-1,
        // -1}; index 0 holds the type and index 1 the code.
        int current_mode_type = (Integer) SPUtils.get(context, Constants.SP_CURRENT_MODE_TYPE,  -1);
        int current_mode_code = (Integer) SPUtils.get(context, Constants.SP_CURRENT_MODE_CODE,  -1);
        return new int[]{current_mode_type,current_mode_code};
     }

}
