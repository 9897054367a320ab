/*
 * Holds the order's number, two prices, the payway and status codes and the receiver's name,
 * mobile and address, followed by its products with name, picture, price and buycount.
 */
package com.prisatix.wuhan.entity;

import java.util.List;

/** One order (order/detail.aspx); elements are its products. */
public class OrderDetailsEntity {
	private String ordernumber;
	private String payprice;
	/**
	 * payway and status are ints here, while OrderEntity keeps status as a String; compare each in
	 * its own type.
	 */
	private int payway;
	private int status;
	/**
	 * A field separate from payprice; nothing here derives one from the other.
	 */
	private String price;
	private String receivername;
	private String receivermobile;
	private String receiveraddress;
	private List<Entity> elements;

	public String getOrdernumber() {
		return ordernumber;
	}

	public String getPayprice() {
		return payprice;
	}

	public int getPayway() {
		return payway;
	}

	public int getStatus() {
		return status;
	}

	public String getPrice() {
		return price;
	}

	public String getReceivername() {
		return receivername;
	}

	public String getReceivermobile() {
		return receivermobile;
	}

	public String getReceiveraddress() {
		return receiveraddress;
	}

	public List<Entity> getElements() {
		return elements;
	}

	public static class Entity {
		private String name;
		private String imgurl;
		private String price;
		private String buycount;

		public String getName() {
			return name;
		}

		public String getImgurl() {
			return imgurl;
		}

		public String getPrice() {
			return price;
		}

		public String getBuycount() {
			return buycount;
		}
	}
}
