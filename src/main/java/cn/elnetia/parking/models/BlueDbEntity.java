/*
 * Holds the name, address, key and MAC of a lock bound on this device, as plain string fields set
 * and read through accessors.
 */
package cn.elnetia.parking.models;

/**
 * 本地数据库里已绑定的地锁
 */
public class BlueDbEntity {
	private String name;
	private String address;
	private String key;
	private String mac;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
