/*
 * Each event carries its id, title and text, the sign-up and comment counts, a distance, and the
 * publisher's face, gender, nickname and age. Counts and distance are kept as Strings, so showing
 * them needs no parsing but any arithmetic does.
 */
package com.prisatix.wuhan.entity;

import java.util.List;

/** A list of events (information/list.aspx), each with its publisher, counts and the member's sign-up. */
public class EventEntity {
	private List<Entity> elements;

	public List<Entity> getElements() {
		return elements;
	}

	public static class Entity {
		private String id;
		private String title;
		private String contents;
		private String baomingcount;
		private String commentcount;
		private String distance;
		private String face;
		private String gender;
		private String nickname;
		private String age;
		/**
		 * The only field with a setter, so code holding an entry can change its sign-up mark in
		 * place; every other value stays as it was read.
		 */
		private boolean isbaoming;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getContents() {
			return contents;
		}

		public String getBaomingcount() {
			return baomingcount;
		}

		public String getCommentcount() {
			return commentcount;
		}

		public String getDistance() {
			return distance;
		}

		public String getFace() {
			return face;
		}

		public String getGender() {
			return gender;
		}

		public String getNickname() {
			return nickname;
		}

		public String getAge() {
			return age;
		}

		public boolean isIsbaoming() {
			return isbaoming;
		}

		public void setIsbaoming(boolean isbaoming) {
			this.isbaoming = isbaoming;
		}
	}
}
