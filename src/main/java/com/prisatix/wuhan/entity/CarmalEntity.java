/*
 * Holds one answer with two lists: categories that each carry a few product previews, and
 * categories with their own picture. Every field is private with a getter and no setter, so code
 * here can only read the values.
 */
package com.prisatix.wuhan.entity;

import java.util.List;

/** Categories with some of their products (catepro), and hot categories (cate). */
public class CarmalEntity {
	private List<CateproEntity> catepro;
	private List<CateEntity> cate;

	public List<CateproEntity> getCatepro() {
		return catepro;
	}

	public List<CateEntity> getCate() {
		return cate;
	}

	public static class CateproEntity {
		private String id;
		private String name;
		private List<ProductEntity> products;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public List<ProductEntity> getProducts() {
			return products;
		}
	}

	public static class ProductEntity {
		private String id;
		private String name;
		private String imgurl;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImgurl() {
			return imgurl;
		}
	}

	public static class CateEntity {
		private String id;
		private String name;
		/**
		 * Spelled imageurl, unlike imgurl in ProductEntity, so picture code must call the getter
		 * of the right type.
		 */
		private String imageurl;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImageurl() {
			return imageurl;
		}
	}
}
