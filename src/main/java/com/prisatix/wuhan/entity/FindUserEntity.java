/*
 * Each match carries an id, the nickname, the face picture, and age and gender as Strings; nothing
 * here can change them once read.
 */
package com.prisatix.wuhan.entity;

import java.util.List;

/** The members whose nickname matches a search (member/info/list.aspx). */
public class FindUserEntity {
	private List<Entity> elements;

	public List<Entity> getElements() {
		return elements;
	}

	public static class Entity {
		private String id;
		private String nickname;
		private String face;
		private String age;
		private String gender;

		public String getId() {
			return id;
		}

		public String getNickname() {
			return nickname;
		}

		public String getFace() {
			return face;
		}

		public String getAge() {
			return age;
		}

		public String getGender() {
			return gender;
		}
	}
}
