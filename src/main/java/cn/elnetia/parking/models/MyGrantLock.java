/*
 * Adds grant start and end times, kept as strings, to the lock fields of MyLock.
 */
package cn.elnetia.parking.models;

/**
 * 我授权给别人的地锁(服务器返回)：地锁加上授权的起止时间
 */
public class MyGrantLock extends MyLock {
	private String startTime;
	private String endTime;

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
