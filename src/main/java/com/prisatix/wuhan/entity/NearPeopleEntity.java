/*
 * Answer listing nearby members with res, a count and the entries; each entry has id, nickname,
 * face, gender, age and distance as Strings.
 */
package com.prisatix.wuhan.entity;

import java.util.List;

/** The members near a place (member/list.aspx). */
public class NearPeopleEntity {
	private int res;
	/**
	 * Kept apart from elements; nothing here ties it to elements.size(), so don't assume the two
	 * match.
	 */
	private int count;
	private List<Entity> elements;

	public int getRes() {
		return res;
	}

	public int getCount() {
		return count;
	}

	public List<Entity> getElements() {
		return elements;
	}

	public static class Entity {
		private String id;
		private String nickname;
		private String face;
		private String gender;
		private String age;
		private String distance;

		public String getId() {
			return id;
		}

		public String getNickname() {
			return nickname;
		}

		public String getFace() {
			return face;
		}

		public String getGender() {
			return gender;
		}

		public String getAge() {
			return age;
		}

		public String getDistance() {
			return distance;
		}
	}
}
