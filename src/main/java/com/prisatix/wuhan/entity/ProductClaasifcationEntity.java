/*
 * Answer with a count and the categories, each with an id, a name and a picture URL.
 */
package com.prisatix.wuhan.entity;

import java.util.List;

/** The categories under one parent (cate/list.aspx by fid). */
public class ProductClaasifcationEntity {
	private int count;
	private List<Entity> elements;

	public int getCount() {
		return count;
	}

	public List<Entity> getElements() {
		return elements;
	}

	public static class Entity {
		/**
		 * An int, unlike the String ids in most of the other entities.
		 */
		private int id;
		private String name;
		private String imgurl;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImgurl() {
			return imgurl;
		}
	}
}
