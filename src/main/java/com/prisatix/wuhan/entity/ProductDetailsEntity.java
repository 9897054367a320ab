/*
 * Holds a product's name, price, volume, stock, toid and collection mark, plus its attributes and
 * specs. The nested Entity serves twice: as an attribute's name and value, and as one choosable
 * value of a spec.
 */
package com.prisatix.wuhan.entity;

import java.util.List;

/**
 * A product (product/detail.aspx). Each attribute is a name and a value; each spec a name and its
 * values joined by ",", which ProductDetails splits into entities the user chooses from.
 */
public class ProductDetailsEntity {
	private boolean iscollection;
	private String name;
	private String price;
	private String volume;
	private String stock;
	private String toid;
	private List<Entity> attr;
	private List<SpecEntity> spec;

	public boolean isIscollection() {
		return iscollection;
	}

	/**
	 * The only top-level setter, so the collection mark can be changed on an object already held.
	 */
	public void setIscollection(boolean iscollection) {
		this.iscollection = iscollection;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getVolume() {
		return volume;
	}

	public String getStock() {
		return stock;
	}

	public String getToid() {
		return toid;
	}

	public List<Entity> getAttr() {
		return attr;
	}

	public List<SpecEntity> getSpec() {
		return spec;
	}

	public static class SpecEntity {
		private String name;
		private String value;
		/**
		 * Stays null until setEntities is called, so code showing the choices must set it first.
		 */
		private List<Entity> entities;

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public List<Entity> getEntities() {
			return entities;
		}

		public void setEntities(List<Entity> entities) {
			this.entities = entities;
		}
	}

	public static class Entity {
		private String name;
		private String value;
		/**
		 * Starts false for every entry, attribute entries included, and only setIschoose changes
		 * it.
		 */
		private boolean ischoose;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public boolean isIschoose() {
			return ischoose;
		}

		public void setIschoose(boolean ischoose) {
			this.ischoose = ischoose;
		}
	}
}
