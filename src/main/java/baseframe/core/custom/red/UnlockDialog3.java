/*
 * Dialog that shows a looping GIF above a prompt line. setGIF loads the GIF into the image with
 * Glide and also decodes it once more to sum its frame delays, so callers can time how long one
 * loop lasts.
 */
package baseframe.core.custom.red;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.kaopudian.spbike.R;

/**
 * 开锁中/开锁成功的动画提示框
 */
public class UnlockDialog3 extends Dialog {
	private ImageView unlock_dialog_gif;
	private TextView unlock_dialog_prompt;
	// 当前GIF播放一遍的时间（毫秒）
	private long duration;

	public UnlockDialog3(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.unlock_dialog_layout);
		// Touching outside does not close the dialog, but back still can, because setCancelable is
		// left unchanged.
		setCanceledOnTouchOutside(false);
		unlock_dialog_gif = (ImageView) findViewById(R.id.unlock_dialog_gif);
		unlock_dialog_prompt = (TextView) findViewById(R.id.unlock_dialog_prompt);
	}

	/**
	 * 循环播放GIF资源，并算出它播放一遍的时间
	 */
	public void setGIF(int resId) {
		// This decoder is used only to read the frame count and delays; playback is left to Glide.
		GifDecoder decoder = new GifDecoder(null);
		decoder.read(getContext().getResources().openRawResource(resId), 0);
		// duration is reset before summing, so it always reflects the latest GIF. For example,
		// frames of 100, 100 and 300 ms give 500.
		duration = 0;
		for (int i = 0; i < decoder.getFrameCount(); i++) {
			duration = duration + decoder.getDelay(i);
		}
		Glide.with(getContext()).load(resId).into(new GlideDrawableImageViewTarget(unlock_dialog_gif));
	}

	public void setPrompt(String prompt) {
		unlock_dialog_prompt.setText(prompt);
	}

	/**
	 * 最近一次setGIF的GIF播放一遍的时间（毫秒）
	 */
	public long getDuration() {
		return duration;
	}
}
