/*
 * While isRun is true, this loop posts bannerPost to the Actions handler once per period, so
 * BannerManager.setBanner runs on the handler's thread.
 */
package com.dalrefen;

/**
 * 循环展示banner线程
 */
public class ShowBannerThread extends Thread {
	boolean isRun = true;
	private int bannerSwithIdle;
	private Actions actions;
	final Runnable bannerPost = new Runnable() {

		@Override
		public void run() {
			BannerManager.setBanner(actions);
		}
	};

	public ShowBannerThread(Actions actions,int showBannerSpace) {
		this.actions = actions;
		this.bannerSwithIdle = showBannerSpace;
	}

	@Override
	public void run() {
		while (isRun) {
			if (actions.isShowBanner) {
				/**
				 * 调用 public final boolean post (Runnable r)
				 * 执行其中的run(),可以改变控件的显示
				 */
				actions.getHandler().post(bannerPost);
				AppLog.e("ShowBannerThread", "post a banner to show");
			}
			try {
				// The period is in seconds, so 30 sleeps 30000 ms; an interrupt only cuts the
				// sleep short.
				sleep(bannerSwithIdle * 1000);
			} catch (InterruptedException e) {
			}
		}
	}
}
