/*
 * Shows a full-screen, bottom-anchored pickup dialog that counts down ten seconds while a progress
 * bar fills. show() copies the background bitmap into the clip image, starts the countdown timer
 * and launches a worker thread. The worker posts progress values through the handler, so the bar
 * is changed on the dialog's own thread. When the timer finishes it interrupts the worker and
 * resets the bar, and any key press dismisses the dialog.
 */
package baseframe.core.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.kaopudian.spbike.R;

/**
 * 自定义取车dialog
 */
public class TakeCarDialog extends Dialog {

	private Window dialogWindow;
	private View dialogView;
	private ClipImageView frontView;
	private TextView takecar_explain_textView;
	private SaundProgressBar takecar_cutLine_view;
	private Bitmap backBitmap;
	private static final int STEP=300;
	private int progress = 0;
	private Message message;
	private Thread thread;
	/**
	 * Created on the thread that builds the dialog, so it binds to that thread's looper. The
	 * worker's values arrive in msg.what and are applied to the bar here, never from the worker
	 * thread directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			takecar_cutLine_view.setProgress(msg.what);
		}
	};
	
	private WindowManager.LayoutParams lp;

	public TakeCarDialog(Context context, int themeResId) {
		super(context, themeResId);
		init(context);
	}
	/**
	 * The only constructor that sets backBitmap. show() reads its width and height, so dialogs
	 * built with the other constructors need a bitmap before show() is called.
	 */
	public TakeCarDialog(Context context,Bitmap backBitmap){
		super(context, R.style.blur_dialog);
		this.backBitmap = backBitmap;
		init(context);
	}
	protected TakeCarDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	private void init(Context context) {
		dialogWindow = getWindow();
		dialogView = LayoutInflater.from(context).inflate(R.layout.main_takecar_dialog, null, false);
		dialogWindow.setContentView(dialogView);
		dialogWindow.setWindowAnimations(0);
		lp = dialogWindow.getAttributes();
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 去掉 背景 半透明
		dialogWindow.setGravity(Gravity.BOTTOM);

		frontView = (ClipImageView) dialogView.findViewById(R.id.takeCar_front_image);

		takecar_cutLine_view = (SaundProgressBar) findViewById(R.id.takecar_cutLine_view);
		takecar_cutLine_view.setMax(100);
		takecar_cutLine_view.setProgress(0);
		takecar_cutLine_view.setVisibility(View.VISIBLE);
			
		// 获取屏幕的高宽
		WindowManager windowManager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE) ;
		DisplayMetrics dm =new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Width and height are the display's full pixel size, so with bottom gravity the window
		// covers the whole screen.
		lp.width = dm.widthPixels;
		lp.height =  dm.heightPixels;
		dialogWindow.setAttributes(lp);
		ViewGroup.LayoutParams wl = dialogView.getLayoutParams();
		takecar_explain_textView = (TextView) findViewById(R.id.takecar_explain_textView);
		System.out.print(wl.height);
	}

	public void setPrompt(String prompt) {
		takecar_explain_textView.setText(prompt);
	}

	@Override
	public void show() {
		frontView.setImageBitmap(Bitmap.createBitmap(backBitmap, 0, 0, backBitmap.getWidth(), backBitmap.getHeight()));
		myCountDownTimer.start();
		//启动线程
		if (thread != null) thread.interrupt();
		progress = 0;
		thread=new Thread(runnable);
		thread.start();
		super.show();
	}

	/**
	 * 自定义计时器
	 */
	final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(10000, 1000);

	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates: 9500 ms left shows 9 s, and the last 1000 ms or less is
			// shown as 0 s.
			if (millisUntilFinished > 1000) {
				takecar_explain_textView.setText("请在" + millisUntilFinished / 1000 + "s内取车");
			} else if (millisUntilFinished <= 1000) {
				takecar_explain_textView.setText("请在0s内取车");
			}
		}

		@Override
		public void onFinish() {
			takecar_explain_textView.setText("请取车");
			takecar_cutLine_view.setProgress(0);
			// Interrupting wakes the worker from its sleep, and its catch breaks the loop, so it
			// stops posting values after the bar has been reset.
			thread.interrupt();
			progress = 0;

		}
	}

//     任意按键都关闭dialog
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, Back included, after dismissing.
		dismiss();
		return true;
	}
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				message = handler.obtainMessage();
				
				// Adds one per iteration and sleeps 100 ms, so 100 steps take about ten seconds,
				// which matches the length of the countdown.
				for (int i = 0; i <= 100; i++) {
					try {
						
						progress=progress+1;
						message.what=progress;
						handler.sendEmptyMessage(message.what);//向Handler发送消息，修改progress
						Thread.sleep(100);//线程暂停100毫秒
						
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		};


}
