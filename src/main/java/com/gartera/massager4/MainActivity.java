/*
 * Hosts a four-page pager and moves between pages in response to EventBus MyEvent posts and the
 * back button, keeping the shared currentTab index in step with the pager. On create it binds
 * BluetoothService, and when the binding completes it registers a disconnect callback. On
 * EVENT_CONNECTED it subscribes to the notify characteristic and sends each received value,
 * converted to a string, to every registered BLENotifyListener. Touch events reach registered
 * MyTouchListener objects only while page 1 is showing. currentTab is saved under "lastTab" so the
 * page survives recreation.
 */
package com.gartera.massager4;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartera.massager4.custom.DepthPageTransformer;
import com.gartera.massager4.custom.NoScrollViewPager;
import com.gartera.massager4.fragments.AboutFragment;
import com.gartera.massager4.fragments.HomeFragment;
import com.gartera.massager4.fragments.StartFragment;
import com.gartera.massager4.fragments.TreatmentFragment;
import com.gartera.massager4.utils.MyEvent;
import com.gartera.massager4.utils.ToastUtil;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.ConnectException;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity
{
  private static final String TAG = "MainActivity";

  /**
   * onActivityResult matches this request code to recognise the result of the enable-Bluetooth
   * prompt.
   */
  private static final int REQUEST_ENABLE_BT = 20;
  @BindView(R.id.viewpager)
  NoScrollViewPager viewpager;
  @BindView(R.id.container)
  ConstraintLayout container;

  private HomeFragment homeFragment;
  private TreatmentFragment treatmentFragment;
  private StartFragment startFragment;
  /**
   * Set only in onServiceConnected and cleared in onServiceDisconnected, so it is null until the
   * bind completes, and getBluetoothService returns null in that window.
   */
  private BluetoothService mBluetoothService;

  private boolean ifConnected;

  /**
   * Both lists keep listeners in registration order and allow duplicates, and the unregister
   * methods remove only the first matching entry.
   */
  private ArrayList<BLENotifyListener> bleNotifyListeners = new ArrayList<>();
  private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();
  /**
   * Page index from 0 to 3; per getItem, 0 is HomeFragment, 1 TreatmentFragment, 2 AboutFragment
   * and 3 StartFragment.
   */
  private int currentTab = 0;

  public void registerMyTouchListener(MyTouchListener myTouchListener) {
    myTouchListeners.add(myTouchListener);
  }

  public void registerNotifyListener(BLENotifyListener bleNotifyListener) {
    bleNotifyListeners.add(bleNotifyListener);
  }

  public interface BLENotifyListener {
    void onNotify(String message);
  }

  public interface MyTouchListener {
    void onTouchEvent(MotionEvent event);
  }

  public void unRegisterNotifyListener(BLENotifyListener bleNotifyListener) {
    bleNotifyListeners.remove(bleNotifyListener);
  }

  public void unRegisterMyTouchListener(MyTouchListener myTouchListener) {
    myTouchListeners.remove(myTouchListener);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // The event always goes on to super afterwards, so normal view handling is unaffected by
    // whether any listener ran.
    for (MyTouchListener myTouchListener : myTouchListeners) {
      if(myTouchListener != null )
        if(currentTab == 1) {  //只考虑tab1
          myTouchListener.onTouchEvent(ev);
        }
    }

    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Calligraphy wraps the context so that the default font configured in MassagerApp applies to
    // the views this activity inflates.
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  /**
   * MAIN thread mode delivers events on the UI thread, whichever thread posted them, so the pager
   * and fragment calls below are allowed.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MyEvent event) {
    switch (event.getEventId()) {
      case Constants.EVENT_CONNECTED:
        deviceConnected();
        jumpTab(1); //跳到第二页
        break;
      case Constants.EVENT_START_TREATMENT:
        jumpTab(2);
        break;
      case Constants.EVENT_SELECT_MODE_FRAGMENT:  //跳到设置页
        {
          // This relies on startFragment having already been captured by getItem or
          // instantiateItem for page 3.
          int mode = event.getSelectedMode();
          jumpTab(3);
          startFragment.setMode(mode);   //开始页面设置模式
          break;
        }
      case Constants.EVENT_BACK_PRESSED: //返回上一页面
        onBackPressed();
        break;
      case Constants.EVENT_SET_MODE: //恢复模式到start状态
        // Waits 600 ms on a new thread, then switches to the main thread before calling resetMode,
        // because fragment UI may only be touched there.
        Flowable.timer(600, TimeUnit.MILLISECONDS, Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(x -> startFragment.resetMode());
        break;
      default:
    }
  }

  /**
   * Every page change in this class goes through here or sets currentTab directly, so
   * onBackPressed and dispatchTouchEvent see the page that is actually showing.
   */
  private void jumpTab(int index) {
    currentTab = index;
    viewpager.setCurrentItem(currentTab);
  }

  //////////////////////////// bluetooth service
  private void deviceConnected() {
    if (homeFragment != null)
      homeFragment.setBluetoothBtn(true);

    ifConnected = true;
    Log.e(TAG, "deviceConnected:  notify");
    // After a device connects, this subscribes to the notify characteristic; every value the
    // device pushes arrives in onSuccess.
    mBluetoothService.notify(Constants.UUID_SERVICE, Constants.UUID_NOTIFY, new BleCharacterCallback() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        byte[] tmp = characteristic.getValue();
        // Each byte becomes one char, so for example the bytes 0x4F 0x4B arrive at listeners as
        // "OK".
        StringBuilder sb = new StringBuilder();
        for (byte b : tmp) {
          sb.append((char) b);
        }


        // Every registered listener receives the same string, in registration order.
        for (BLENotifyListener bleNotifyListener : bleNotifyListeners) {
          bleNotifyListener.onNotify(sb.toString());
        }
      }

      @Override
      public void onFailure(BleException exception) {
        Log.e(TAG, "Notify Failure: " + exception.getDescription());
      }
    });
  }


  @Override
  public void onBackPressed() {
    // Back steps down the pages 3, 2, 1, 0, and only on page 0 does the default handling run,
    // which finishes the activity; any other currentTab value does nothing.
    if (currentTab == 0) {
      super.onBackPressed();
    } else if (currentTab == 1) {
      jumpTab(0);
    } else if (currentTab == 2) {
      jumpTab(1);
    } else if (currentTab == 3) {
      jumpTab(2);
    }
  }



   /////////////////////////////////////////////////////// ble service for connect
  private void bindService() {
    // BIND_AUTO_CREATE starts the service if it is not running; the reference arrives
    // asynchronously in onServiceConnected rather than here.
    Intent bindIntent = new Intent(this, BluetoothService.class);
    bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
  }

  private void unbindService() {
    unbindService(mServiceConnection);
  }

  private ServiceConnection mServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      Log.e(TAG, "onServiceConnected: ");
      // The callback is registered as soon as the service is available, so a disconnect reaches
      // this activity from then on.
      mBluetoothService = ((BluetoothService.BluetoothBinder) iBinder).getService();
      mBluetoothService.setConnectCallback(callback);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      mBluetoothService = null;
    }
  };

  public BluetoothService getBluetoothService() {
    Log.e(TAG, "getBluetoothService: " + mBluetoothService);
    return mBluetoothService;
  }

  /**
   * On disconnect it clears the connected state, resets the start page and the home page's
   * Bluetooth button, removes the gatt from the service, and jumps straight to page 0 without
   * animation.
   */
  private BluetoothService.Callback2 callback = new BluetoothService.Callback2() {

    @Override
    public void onDisConnected(ConnectException exception) {

      Log.e(TAG, "onDisConnected: 设备蓝牙连接断开" + exception.getBluetoothGatt().getDevice().getAddress());

      ToastUtil.showToast(MainActivity.this, "a device has disconnected");
      ifConnected = false;
      startFragment.reset();
      homeFragment.setBluetoothBtn(false);

      mBluetoothService.removeGatt(exception.getBluetoothGatt());
      currentTab = 0;
      viewpager.setCurrentItem(currentTab, false);
    }
  };

  /**
   * The connection is closed while the service reference is still valid, and the activity is then
   * unbound and unregistered from EventBus so it stops receiving events after destruction.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mBluetoothService != null) {
      mBluetoothService.closeConnect();
    }
    unbindService();
    EventBus.getDefault().unregister(this);
  }

  /***
   * 生命周期及初始化
   ***/
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);

    // Registers for events before the service bind and page setup, so posts made during setup are
    // delivered.
    EventBus.getDefault().register(this);

          //开启bluetooth服务
    bindService();

    SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
    // With a limit of 4 and only four pages, ViewPager keeps every page alive once it is created,
    // so fragments and their state persist between page switches.
    viewpager.setOffscreenPageLimit(4);
    viewpager.setAdapter(sectionsPagerAdapter);
    viewpager.setSpeed(1000);
    viewpager.setPageTransformer(true, new DepthPageTransformer());

    // Restores the page from the last saved state; selectTab then applies it to the pager.
    if (savedInstanceState != null) {
      currentTab = savedInstanceState.getInt("lastTab");
    }

    initView();
    selectTab();


    // A null adapter means the device has no Bluetooth, so the activity finishes and returns
    // before showing the enable prompt.
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (mBluetoothAdapter == null) {
      Toast.makeText(this, "Device not support bluetooth", Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    assert mBluetoothAdapter != null;
    // The system prompt's answer comes back to onActivityResult tagged with REQUEST_ENABLE_BT.
    if (!mBluetoothAdapter.isEnabled()) {
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_ENABLE_BT) {
      // If the user declines to enable Bluetooth, a toast explains why and the activity finishes.
      if (resultCode == RESULT_CANCELED) {
        Toast.makeText(this, "Turn on Bluetooth failure. " +
            "Eliking needs to open Bluetooth to work", Toast.LENGTH_SHORT).show();
        Flowable.timer(500, TimeUnit.MILLISECONDS, Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(x -> finish());
        finish();
      } else if (resultCode == RESULT_OK) {
        Toast.makeText(this, R.string.bluetooth_enable, Toast.LENGTH_SHORT).show();
      }
    }

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Stores the page before calling super so that onCreate can read it back under "lastTab".
    outState.putInt("lastTab", currentTab);
    super.onSaveInstanceState(outState);
  }

  private void initView() {

  }

  private void selectTab() {
    viewpager.setCurrentItem(currentTab);
  }

  /**
   * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
   * one of the sections/tabs/pages.
   */
  public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // FragmentPagerAdapter calls this only when no fragment already exists for a position; any
      // position outside 0 to 3 returns null.
      Fragment fragment = null;
      // getItem is called to instantiate the fragment for the given page.
      if (position == 0) {
        homeFragment = new HomeFragment();
        fragment = homeFragment;
      } else if (position == 1) {
        treatmentFragment = new TreatmentFragment();
        fragment = treatmentFragment;
      } else if (position == 3) {
        startFragment = new StartFragment();
        fragment = startFragment;
      } else if (position == 2) {
        fragment = new AboutFragment();
      }

      return fragment;
    }

    /**
     * Also runs for fragments that the FragmentManager restores after the activity is recreated,
     * which skip getItem, so the fields are set here too.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Object fragment = super.instantiateItem(container, position);
      if (position == 0) {
        homeFragment = (HomeFragment) fragment;
      } else if (position == 1) {
        treatmentFragment = (TreatmentFragment) fragment;
      } else if (position == 3) {
        startFragment = (StartFragment) fragment;
      }
      return fragment;
    }

    @Override
    public int getCount() {
      // Four pages, matching indices 0 to 3 used by jumpTab and onBackPressed.
      return 4;
    }


  }
}
