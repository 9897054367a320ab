/*
 * Answer with res and the products, each with id, name, price and picture URL as Strings; price is
 * text, so totals need parsing.
 */
package com.prisatix.wuhan.entity;

import java.util.List;

/** Products of a category or a search (product/list.aspx). */
public class ProductListEntity {
	private int res;
	private List<Product> elements;

	public int getRes() {
		return res;
	}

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
