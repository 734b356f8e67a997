package cn.elnetia.parking.models;

/**
 * 别人授权给我的地锁(服务器返回)，owner 是车位主的手机号
 */
public class OwnerGrantLock {
	private String name;
	private String address;
	private String mac;
	private String owner;
	private String startTime;
	private String endTime;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getMac() {
		return mac;
	}

	public String getOwner() {
		return owner;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
