/*
 * Answer with res and msg, then orders, each with id, ordernumber, status and its products.
 * Products carry productid, name, picture, price and buycount, all as Strings.
 */
package com.prisatix.wuhan.entity;

import java.util.List;

/** The orders of a buyer or of a shop (order/list.aspx). */
public class OrderEntity {
	private int res;
	private String msg;
	private List<Entity> order;

	public int getRes() {
		return res;
	}

	public String getMsg() {
		return msg;
	}

	public List<Entity> getOrder() {
		return order;
	}

	public static class Entity {
		private String id;
		private String ordernumber;
		/**
		 * A String here but an int in OrderDetailsEntity, so in this list the same status is
		 * compared as text.
		 */
		private String status;
		private List<Products> products;

		public String getId() {
			return id;
		}

		public String getOrdernumber() {
			return ordernumber;
		}

		public String getStatus() {
			return status;
		}

		public List<Products> getProducts() {
			return products;
		}
	}

	public static class Products {
		/**
		 * Unlike OrderDetailsEntity.Entity, each product here keeps its productid.
		 */
		private String productid;
		private String name;
		private String imgurl;
		private String price;
		private String buycount;

		public String getProductid() {
			return productid;
		}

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
