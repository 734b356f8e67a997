/*
 * Holds a lock's name, address and MAC as strings with getters and no setters.
 */
package cn.elnetia.parking.models;

/**
 * 我的地锁(服务器返回)
 */
public class MyLock {
	private String name;
	private String address;
	private String mac;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getMac() {
		return mac;
	}
}
