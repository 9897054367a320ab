/*
 * Each friend has an id, nickname, picture, gender and age from the answer, plus a firstletter
 * field that stays null until code sets it.
 */
package com.prisatix.wuhan.entity;

import java.util.List;

/** The friends of a member (friend/list.aspx); the first letter is filled in by MyFriend. */
public class FriendsEntity {
	private List<Entity> elements;

	public List<Entity> getElements() {
		return elements;
	}

	public static class Entity {
		private String friendid;
		private String nickname;
		private String imgurl;
		private String gender;
		private String age;
		/**
		 * The only field with a setter; a list sorted or grouped by it must fill every entry
		 * first, or getFirstletter returns null.
		 */
		private String firstletter;

		public String getFriendid() {
			return friendid;
		}

		public String getNickname() {
			return nickname;
		}

		public String getImgurl() {
			return imgurl;
		}

		public String getGender() {
			return gender;
		}

		public String getAge() {
			return age;
		}

		public String getFirstletter() {
			return firstletter;
		}

		public void setFirstletter(String firstletter) {
			this.firstletter = firstletter;
		}
	}
}
