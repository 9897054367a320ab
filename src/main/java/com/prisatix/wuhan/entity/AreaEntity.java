package com.prisatix.wuhan.entity;

import java.util.List;

/** The areas under one father area (area/list.aspx; fatherid 0 gives the provinces). */
public class AreaEntity {
	private List<Entity> elements;

	public List<Entity> getElements() {
		return elements;
	}

	public static class Entity {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
