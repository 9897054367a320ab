/*
 * Five read-only Strings for one address; isdefault is text, not a boolean, and unlike
 * ReceiverListEntity.Entity no id is kept.
 */
package com.prisatix.wuhan.entity;

/** One shipping address (member/receiver/detail.aspx). */
public class ReceiverDetailEntity {
	private String name;
	private String mobile;
	private String address;
	private String area;
	private String isdefault;

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getArea() {
		return area;
	}

	public String getIsdefault() {
		return isdefault;
	}
}
