package cn.elnetia.parking.models;

/**
 * 我授权给别人的地锁(服务器返回)
 */
public class MyGrantLock {
	private String name;
	private String address;
	private String mac;
	private String startTime;
	private String endTime;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
