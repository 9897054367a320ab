/*
 * Each collected product has only a name, price and picture URL; with no id, an entry alone cannot
 * name its product in a later request.
 */
package com.prisatix.wuhan.entity;

import java.util.List;

/** The products a member collected (member/collection/list.aspx). */
public class MyCollectionEntity {
	private List<Entity> elements;

	public List<Entity> getElements() {
		return elements;
	}

	public static class Entity {
		private String name;
		private String price;
		private String imgurl;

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
