package cn.elnetia.parking.models;

/**
 * 停车协议接口的返回，id 为 "1" 时 agreement 是协议正文
 */
public class AgreementState {
	/**
	 * No setters. Check id before using agreement.
	 */
	private String id;
	private String agreement;

	public String getId() {
		return id;
	}

	public String getAgreement() {
		return agreement;
	}
}
