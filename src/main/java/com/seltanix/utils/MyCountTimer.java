package com.seltanix.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 短信验证码倒计时: for 60 s the button is disabled and shows the seconds left in timingColor, then
 * it gets its text back and is enabled again in normalColor.
 */
public class MyCountTimer extends CountDownTimer {
	private Button button;
	private int normalColor, timingColor;
	private CharSequence text;

	public MyCountTimer(Button button, int normalColor, int timingColor) {
		super(60 * 1000, 1000);
		this.button = button;
		this.normalColor = normalColor;
		this.timingColor = timingColor;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (button.isEnabled()) {
			text = button.getText();
			button.setEnabled(false);
			button.setTextColor(timingColor);
		}
		button.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setTextColor(normalColor);
		button.setEnabled(true);
	}
}
