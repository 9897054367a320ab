package com.prisatix.wuhan.entity;

import java.util.List;

/**
 * A list of comments: those of a product (comment/list.aspx, with a score) and those of an event
 * (review/list.aspx, with the writer's picture in userimg).
 */
public class CommtentEntity {
	private List<Entity> elements;

	public List<Entity> getElements() {
		return elements;
	}

	public static class Entity {
		private String nickname;
		private String contents;
		private String pubdate;
		private String score;
		private String userimg;

		public String getNickname() {
			return nickname;
		}

		public String getContents() {
			return contents;
		}

		public String getPubdate() {
			return pubdate;
		}

		public String getScore() {
			return score;
		}

		public String getUserimg() {
			return userimg;
		}
	}
}
