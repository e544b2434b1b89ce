package com.torralio.gcmeter;

/**
 * Callback that reports upload progress, either as a percentage or as a plain update.
 */
public interface BmdtMeterProgressNotification {
	void updateProgressInPercent(int uploadPercentage);
	public abstract void updateProgress();
}
