package com.prisatix.wuhan.entity;

import java.io.Serializable;
import java.util.List;

/** The member's shipping addresses (member/receiver/list.aspx). */
public class ReceiverListEntity {
	private List<Entity> elements;

	public List<Entity> getElements() {
		return elements;
	}

	/** One address; handed back to the caller of ShippingAddress under "SER_KEY". */
	public static class Entity implements Serializable {
		private String id;
		private String name;
		private String mobile;
		private String area;
		private String address;
		private String isdefault;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getMobile() {
			return mobile;
		}

		public String getArea() {
			return area;
		}

		public String getAddress() {
			return address;
		}

		public String getIsdefault() {
			return isdefault;
		}
	}
}
