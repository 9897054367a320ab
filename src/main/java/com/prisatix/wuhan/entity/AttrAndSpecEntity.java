package com.prisatix.wuhan.entity;

import java.io.Serializable;
import java.util.List;

/** The template of a category (mould/detail.aspx): its attributes and its specs with their options. */
public class AttrAndSpecEntity {
	private List<AttrEntity> attr;
	private List<SpecEntity> spec;

	public List<AttrEntity> getAttr() {
		return attr;
	}

	public List<SpecEntity> getSpec() {
		return spec;
	}

	/** An attribute; options holds the value the shop types. */
	public static class AttrEntity {
		private String name;
		private String options;

		public String getName() {
			return name;
		}

		public String getOptions() {
			return options;
		}

		public void setOptions(String options) {
			this.options = options;
		}
	}

	/** A spec; options are its values joined by ",", optionslist is made of them by AllRangedUtil. */
	public static class SpecEntity implements Serializable {
		private String name;
		private String options;
		private List<OptionsEntity> optionslist;

		public String getName() {
			return name;
		}

		public String getOptions() {
			return options;
		}

		public List<OptionsEntity> getOptionslist() {
			return optionslist;
		}

		public void setOptionslist(List<OptionsEntity> optionslist) {
			this.optionslist = optionslist;
		}
	}

	public static class OptionsEntity implements Serializable {
		private String name;
		private String value;
		private boolean isselect;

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

		public boolean isIsselect() {
			return isselect;
		}

		public void setIsselect(boolean isselect) {
			this.isselect = isselect;
		}
	}
}
