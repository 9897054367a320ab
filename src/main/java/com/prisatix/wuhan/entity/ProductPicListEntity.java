package com.prisatix.wuhan.entity;

import java.io.Serializable;
import java.util.List;

/** The pictures of a product (product/imglist.aspx); handed to ProductPicMagnify. */
public class ProductPicListEntity implements Serializable {
	private List<Entity> elements;

	public List<Entity> getElements() {
		return elements;
	}

	public static class Entity implements Serializable {
		private String imgurl;

		public String getImgurl() {
			return imgurl;
		}
	}
}
