/*
 * Memory-clean gadget: a button whose touch feedback darkens its icon and whose click, through
 * CleanClickListener, runs CleanTask on a worker thread. CleanTask kills background processes
 * through reflected platform classes, animates the ring down to zero and back up to the freed
 * amount, then posts a result. All view updates go through uiHandler, which sets the progress and
 * percent label for message 2001 and shows the toast and clears the cleaning flag for message
 * 2002. The public views, strings and memoryToClean are never assigned here and must be populated
 * before touches or cleaning.
 */
package com.mi.android.pocolauncher.assistant.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.globallaunches.commonlib.util.ReflectUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.util.LogUtil;

import java.lang.reflect.Method;

public class GadgetClearView extends FrameLayout implements View.OnTouchListener {
  
  public String cleanedFormat;
  public CircleProgressBar progressBar;
  public ImageView iconView;
  public TextView labelView;
  
  public int totalMemory;
  public int memoryToClean;
  
  public String emptyText;
  public Context context;
  public View rootView;
  
  /**
   * Guards against concurrent cleans; true from the start of CleanTask.run until the result toast
   * is shown.
   */
  boolean cleaning = false;

  public GadgetClearView(Context context) {
    this(context, null);
  }

  public GadgetClearView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public GadgetClearView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    this.rootView = LayoutInflater.from(this.context).inflate(R.layout.ms_gadget_clear_button, this, true);
  }
  
  public static Drawable loadDrawable(Context context, int drawableId) {
    return context.getResources().getDrawable(drawableId);
  }
  
  /**
   * Values are megabytes: under 1024 prints with M, otherwise as gigabytes with no decimal when
   * whole. E.g. 900 gives 900M, 2048 gives 2G, 1536 gives 1.5G.
   */
  private static String formatMemory(long memoryMb) {
    String result;
    if (memoryMb < 1024L) {
      result = memoryMb + "M";
    } else {
      float gigabytes = (float) memoryMb / 1024.0F;
      if (gigabytes == (int) gigabytes) {
        result = String.format("%.0fG", Float.valueOf(gigabytes));
      } else {
        result = String.format("%.1fG", Float.valueOf(gigabytes));
      }
    }
    return result;
  }
  
  /**
   * A non-positive freed amount shows emptyText instead; cleanedFormat must take two string
   * arguments, freed then remaining.
   */
  private void showResult(int memoryFreed, int memoryRemaining) {
    String msg = emptyText;
    if (memoryFreed > 0) {
      msg = String.format(cleanedFormat, formatMemory(memoryFreed), formatMemory(memoryRemaining));
    }
    Message sendMsg = uiHandler.obtainMessage();
    sendMsg.what = 2002;
    sendMsg.obj = msg;
    uiHandler.sendMessage(sendMsg);
  }

  /**
   * Sends one progress update per 60 units of distance, each offset by delta and followed by a 16
   * ms sleep. E.g. from 1200 to 0 with delta -60 gives 20 steps, 1140 down to 0, over about 320
   * ms. An interrupt logs and abandons the remaining steps.
   */
  private void animateProgress(int remainingMemory, int memoryToClean, int delta) {
    int steps = Math.abs(memoryToClean - remainingMemory) / 60;
    for (int counter = 0; counter < steps; counter++) {
      remainingMemory += delta;
      try {
        Message msg = this.uiHandler.obtainMessage();
        msg.what = 2001;
        msg.arg1 = remainingMemory;
        this.uiHandler.sendMessage(msg);
        Thread.sleep(16L);
      } catch (InterruptedException e) {
        LogUtil.error("GadgetClearView", "InterruptedException", e);
        return;
      }
    }
  }

  /**
   * Handler() binds to the looper of the thread constructing the view, so messages posted from the
   * worker thread are applied on that thread.
   */
  private Handler uiHandler = new Handler() {
    @Override
    public final void handleMessage(Message message) {
      switch (message.what) {
        case 2001:
          // 更新部件上环状进度条的显示
          progressBar.setProgress(message.arg1);
          updatePercentLabel();
          break;
        case 2002:
          String msg = (String) message.obj;
          // 显示清理后剩余的内存总量
          Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
          cleaning = false;
      }
    }
  };
  
  /**
   * Tries the platform process manager first; if any reflective step throws, it falls back to the
   * whetstone deepClean call with a null config, and a second failure is only logged.
   */
  private static void killProcesses() {
    try {
      Class configClass = Class.forName("miui.process.ProcessConfig");
      Object config = configClass.getDeclaredConstructor(new Class[]{Integer.TYPE}).newInstance(Integer.valueOf(2));
      Class managerClass = Class.forName("miui.process.ProcessManager");
      Method killProcess = managerClass.getDeclaredMethod("kill", configClass);
      killProcess.invoke(managerClass, config);
    } catch (Exception e) {
      LogUtil.error("GadgetClearView","ProcessManager failed",e);
      try {
        Class whetStoneManager = Class.forName("com.miui.whetstone.WhetstoneManager");
        Method deepClean = whetStoneManager.getDeclaredMethod("deepClean", Class.forName("com.miui.whetstone.WhetstoneConfig"));
        deepClean.invoke(whetStoneManager, new Object[]{null});
      }catch (Exception whetstoneError) {
        LogUtil.error("GadgetClearView", "Whetstone failed", whetstoneError);
      }

    }
  }
  
  /**
   * Reflective call; any failure is printed and yields 0.
   */
  private long getHardwareFreeMemory() {
    long freemem = 0L;
    try {
      Class cls = Class.forName("miui.util.HardwareInfo");
      freemem = (Long) ReflectUtils.invokeStatic(cls, "getFreeMemory", (Class[]) null, (Object[])null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return freemem;
  }
  
  private void setFilter(ImageView imageView) {
    Drawable bgDrawable = imageView.getBackground();
    if (bgDrawable != null) {
      bgDrawable.setColorFilter(-7829368, PorterDuff.Mode.MULTIPLY);
    }
    Drawable imageDrawable = imageView.getDrawable();
    if (imageDrawable != null) {
      imageDrawable.setColorFilter(-7829368, PorterDuff.Mode.MULTIPLY);
    }
  }
  
  /**
   * Integer percent of progress over max, e.g. 1500 of 6000 gives 25%.
   */
  public final void updatePercentLabel() {
    int percent = (progressBar.getProgress() * 100) / progressBar.getMax();
    labelView.setText(percent + "%");
  }

  /**
   * Divides the reflected value by 1048576 (2^20) to reach the megabyte unit used by formatMemory
   * and the progress ring.
   */
  public int getFreeMemory() {
    return (int) (getHardwareFreeMemory() / 1048576L);
  }
  
  public TextView getLabel() {
    return labelView;
  }

  public long getTotalPhysicalMemory() {
    long memory = 0L;
    try {
      Class cls = Class.forName("miui.util.HardwareInfo");
      memory = (Long) ReflectUtils.invokeStatic(cls, "getTotalPhysicalMemory", (Class[]) null, (Object[])null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return memory;
  }

  /**
   * Consumes every event: a press applies the darkening filter to iconView, cancel or outside
   * removes it, and a release performs the click before removing it, since returning true
   * suppresses the view's own click handling.
   */
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getActionMasked()) {
      //按下事件
      case MotionEvent.ACTION_DOWN:
        setFilter(iconView);
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_OUTSIDE:
        clearFilter();
        break;
      case MotionEvent.ACTION_UP:
        view.performClick();
        clearFilter();
        break;
    }
    return true;
  }

  private void clearFilter() {
    Drawable bgDrawable = iconView.getBackground();
    if ( bgDrawable != null) {
      bgDrawable.clearColorFilter();
    }
    Drawable imgDrawable = iconView.getDrawable();
    if ( imgDrawable != null) {
      imgDrawable.clearColorFilter();
    }
  }

  final class CleanTask implements Runnable {
    CleanTask() {
    }

    /**
     * Trace with memoryToClean 3000, starting progress 1500 and 1800 free after killing: the ring
     * animates 1500 to 0, freed = 3000 - 1800 = 1200, the ring animates 0 to 1200, and showResult
     * gets 1500 - 1200 = 300 and 1800.
     */
    @Override
    public final void run() {
      cleaning = true;
      int memoryUsageBeforeClean = GadgetClearView.this.progressBar.getProgress();
      killProcesses();
      animateProgress(memoryUsageBeforeClean, 0, -60);
      int remainingMemoryAfterClean = getFreeMemory();
      int memoryFreed = memoryToClean - remainingMemoryAfterClean;
      animateProgress(0, memoryFreed, 60);
      int memoryFreedOrScanned = memoryUsageBeforeClean - memoryFreed;
      showResult(memoryFreedOrScanned, remainingMemoryAfterClean);
    }
  }
}
