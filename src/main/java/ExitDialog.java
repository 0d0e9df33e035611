/*
 * Shows a two-step exit confirmation and records the player's answer in result. In state 1,
 * handleKey moves to state 2 on key -6, or ends with result 1 on key -7. In state 2, key -6 ends
 * with result 2 and key -7 with result 3. Both endings set state 10, which neither handleKey nor
 * render handles, so later keys are ignored and only a black screen is drawn until reset is
 * called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 退出游戏对话框
 */
public final class ExitDialog {
	private Image lastImage = null;
	private Image yesImage, noImage, exitImage, sureImage;
	/**
	 * 1 is the first prompt, 2 the second confirmation and 10 finished.
	 */
	private int state;
	/**
	 * Stays 0 while the dialog is still waiting for an answer.
	 */
	public int result = 0;

	public ExitDialog() {
		lastImage = Screen.loadImage("last");
		yesImage = Screen.loadImage("yes");
		noImage = Screen.loadImage("no");
		exitImage = Screen.loadImage("exit");
		sureImage = Screen.loadImage("sure");
		
		state = 1;
	}


	public final void handleKey(int code) {
		switch (state) {
			// 可以确认退出
			case 1:
				if (code == -6) {
					state = 2;
				} else if (code == -7) {
					state = 10;
					result = 1;
				}
				break;
				
			// 再次确认退出
			case 2:
				if (code == -6) {
					state = 10;
					result = 2;
				} else if (code == -7) {
					state = 10;
					result = 3;
				}
				
				break;
		}
	}


	/** 渲染游戏画面  */
	public final void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
		
		// 设置当前字体
		g.setFont(Screen.smallFont);

		switch (state) {
			// 提示是否退出游戏
			case 1:
				g.setColor(0xffffff);
				// Centres the text: with a screen width of 240 and a 108-pixel string, x is (240 -
				// 108) / 2 = 66.
				g.drawString("确定要退出游戏吗？",
						(Screen.screenWidth - Screen.textWidth("确定要退出游戏吗？")) / 2,
						Screen.screenHeight / 2, Graphics.TOP | Graphics.LEFT);

				g.drawImage(yesImage, 0, Screen.screenHeight - yesImage.getHeight(),
						Graphics.TOP | Graphics.LEFT);
				// Subtracting the image's width and height pins it to the bottom-right corner.
				g.drawImage(noImage, Screen.screenWidth - noImage.getWidth(),
						Screen.screenHeight - noImage.getHeight(),
						Graphics.TOP | Graphics.LEFT);
				break;

			// 提示再次确认是否退出
			case 2:
				g.drawImage(lastImage, (Screen.screenWidth - lastImage.getWidth()) / 2,
						(Screen.screenHeight - lastImage.getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
				
				g.drawImage(sureImage, 0, Screen.screenHeight - sureImage.getHeight(),
						Graphics.TOP | Graphics.LEFT);
				g.drawImage(exitImage, Screen.screenWidth - exitImage.getWidth(),
						Screen.screenHeight - exitImage.getHeight(),
						Graphics.TOP | Graphics.LEFT);
				break;
		}
	}

	/** Puts the dialog back on its first prompt with no result. */
	public final void reset() {
		state = 1;
		result = 0;
	}

	/** 释放图片引用 */
	public final void releaseImages() {
		// Only this dialog's references are dropped; the images stay in Screen's cache.
		lastImage = null;
		yesImage = null;
		noImage = null;
		exitImage = null;
		sureImage = null;

	}
}
