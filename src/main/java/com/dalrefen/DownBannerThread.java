/*
 * Background loop that downloads queued banners one at a time. It waits until
 * actions.isUpFinished, takes the next id from BannerManager and fetches it through
 * ProtocolManager.getBanners. On failure it requeues the id, and after each round it pauses five
 * seconds.
 */
package com.dalrefen;

public class DownBannerThread extends Thread {
	private Actions actions;
	private boolean isRun = true; 
	private int bannerId;
	
	public DownBannerThread(Actions actions) {
		this.actions = actions;
	}
	
	@Override
	public void run() {
		while(isRun){
			// Polls every 3 seconds; an interrupt only restarts the wait.
			while(!actions.isUpFinished){
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					continue;
				}
				continue; 
			}
			String bannerUrl = actions.getBannerUrl();
			// A missing banner URL or an empty id queue ends the thread.
			if (bannerUrl == null || bannerUrl.equals("")) {
				return; 
			} 
			if (BannerManager.getBannersID().size() <= 0) {
				return;
			}
			bannerId = BannerManager.takeBannerId();
			
			try {
				if (bannerId != -1) {
					AppLog.e("", "当前下载id:" + bannerId);
					downLoadBanner(bannerUrl, bannerId);
				}else {
					// The queue emptied between the size check and takeBannerId, so the loop
					// stops.
					isRun = false;
				}
			}catch(Exception e) {
				AppLog.e("DownBannerThread", Tools.getExceptionMsg(e));
				// The failed id goes to the end of the queue and is retried after the others.
				BannerManager.addBannerId(bannerId);
			}
			
			try {
				sleep(5000);
			} catch (InterruptedException e) {
				continue;
			}
		}
	}
	
	private void downLoadBanner(String bannerUrl, int bannerId) throws Exception {
		ProtocolManager.getBanners(actions, bannerUrl, bannerId);
	}
}
