/*
 * Adds an owner string to MyGrantLock's lock and grant-time fields.
 */
package cn.elnetia.parking.models;

/**
 * 别人授权给我的地锁(服务器返回)，owner 是车位主的手机号
 */
public class OwnerGrantLock extends MyGrantLock {
	private String owner;

	public String getOwner() {
		return owner;
	}
}
