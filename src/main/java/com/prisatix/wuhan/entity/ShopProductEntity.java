package com.prisatix.wuhan.entity;

import java.util.List;

/** A shop's own products on sale or in storage (product/list.aspx by memberid and status). */
public class ShopProductEntity {
	private List<Product> elements;

	public List<Product> getElements() {
		return elements;
	}

	public static class Product {
		private String id;
		private String name;
		private String price;
		private String imgurl;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public String getImgurl() {
			return imgurl;
		}
	}
}
