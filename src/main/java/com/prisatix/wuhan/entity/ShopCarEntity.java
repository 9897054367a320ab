/*
 * Each cart entry holds id, name, picture, currentprice and buycount from the answer, plus an
 * isselect flag; both levels are Serializable so the whole cart can be passed on as one extra.
 */
package com.prisatix.wuhan.entity;

import java.io.Serializable;
import java.util.List;

/** The member's cart (member/shoppingcar/list.aspx); handed to MakeSureOrder. isselect is kept by the app. */
public class ShopCarEntity implements Serializable {
	private List<Entity> elements;

	public List<Entity> getElements() {
		return elements;
	}

	public static class Entity implements Serializable {
		private String id;
		private String name;
		private String imgurl;
		private String currentprice;
		private String buycount;
		/**
		 * Starts false; this flag and buycount are the only values the app can change.
		 */
		private boolean isselect;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImgurl() {
			return imgurl;
		}

		public String getCurrentprice() {
			return currentprice;
		}

		public String getBuycount() {
			return buycount;
		}

		public void setBuycount(String buycount) {
			this.buycount = buycount;
		}

		public boolean isIsselect() {
			return isselect;
		}

		public void setIsselect(boolean isselect) {
			this.isselect = isselect;
		}
	}
}
