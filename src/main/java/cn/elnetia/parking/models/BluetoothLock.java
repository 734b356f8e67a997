/*
 * Holds one lock record as ten plain strings: MAC, address, two phone numbers, a type, a name,
 * start and end times, a key and a device type. Each field has a getter and setter with no checks,
 * and toString prints all ten by name.
 */
package cn.elnetia.parking.models;

public class BluetoothLock {
	private String bluetooth_mac;
	private String bluetooth_address;
	/**
	 * The setters accept null and empty strings alike; nothing here trims or validates phone
	 * numbers.
	 */
	private String phone;
	private String typeString;
	private String otherphone;
	private String bluetooth_name;
	/**
	 * Times are kept as strings; no format is checked or parsed here, so any text the setter
	 * receives is stored.
	 */
	private String bluetooth_starttime;
	private String bluetooth_endtime;
	/**
	 * Stored and returned as given, with no encoding or checks applied.
	 */
	private String bluetooth_key;
	private String bluetooth_devicetype;

	/**
	 * Leaves every field null until the setters fill them.
	 */
	public BluetoothLock() {
	}

	/**
	 * All ten parameters are Strings, so arguments passed in the wrong order compile without
	 * error; the order here matches the field order above.
	 */
	public BluetoothLock(String bluetooth_mac, String bluetooth_address,
			String phone, String typeString, String otherphone,
			String bluetooth_name, String bluetooth_starttime,
			String bluetooth_endtime, String bluetooth_key,
			String bluetooth_devicetype) {
		
		this.bluetooth_mac = bluetooth_mac;
		this.bluetooth_address = bluetooth_address;
		this.phone = phone;
		this.typeString = typeString;
		this.otherphone = otherphone;
		this.bluetooth_name = bluetooth_name;
		this.bluetooth_starttime = bluetooth_starttime;
		this.bluetooth_endtime = bluetooth_endtime;
		this.bluetooth_key = bluetooth_key;
		this.bluetooth_devicetype = bluetooth_devicetype;
	}

	/**
	 * Names each field with its value in declaration order, and a null field appears as the text
	 * null.
	 */
	@Override
	public String toString() {
		return "BluetoothLock [bluetooth_mac=" + bluetooth_mac
				+ ", bluetooth_address=" + bluetooth_address + ", phone="
				+ phone + ", typeString=" + typeString + ", otherphone="
				+ otherphone + ", bluetooth_name=" + bluetooth_name
				+ ", bluetooth_starttime=" + bluetooth_starttime
				+ ", bluetooth_endtime=" + bluetooth_endtime
				+ ", bluetooth_key=" + bluetooth_key + ", bluetooth_devicetype="
				+ bluetooth_devicetype + "]";
	}

	public String getBluetooth_mac() {
		return bluetooth_mac;
	}

	public void setBluetooth_mac(String bluetooth_mac) {
		this.bluetooth_mac = bluetooth_mac;
	}

	public String getBluetooth_address() {
		return bluetooth_address;
	}

	public void setBluetooth_address(String bluetooth_address) {
		this.bluetooth_address = bluetooth_address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTypeString() {
		return typeString;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	public String getOtherphone() {
		return otherphone;
	}

	public void setOtherphone(String otherphone) {
		this.otherphone = otherphone;
	}

	public String getBluetooth_name() {
		return bluetooth_name;
	}

	public void setBluetooth_name(String bluetooth_name) {
		this.bluetooth_name = bluetooth_name;
	}

	public String getBluetooth_starttime() {
		return bluetooth_starttime;
	}

	public void setBluetooth_starttime(String bluetooth_starttime) {
		this.bluetooth_starttime = bluetooth_starttime;
	}

	public String getBluetooth_endtime() {
		return bluetooth_endtime;
	}

	public void setBluetooth_endtime(String bluetooth_endtime) {
		this.bluetooth_endtime = bluetooth_endtime;
	}

	public String getBluetooth_key() {
		return bluetooth_key;
	}

	public void setBluetooth_key(String bluetooth_key) {
		this.bluetooth_key = bluetooth_key;
	}

	public String getBluetooth_devicetype() {
		return bluetooth_devicetype;
	}

	public void setBluetooth_devicetype(String bluetooth_devicetype) {
		this.bluetooth_devicetype = bluetooth_devicetype;
	}

}
