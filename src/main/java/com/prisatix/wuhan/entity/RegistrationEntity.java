package com.prisatix.wuhan.entity;

import java.util.List;

/** The members signed up for an event (registration/list.aspx). */
public class RegistrationEntity {
	private List<Entity> elements;

	public List<Entity> getElements() {
		return elements;
	}

	public static class Entity {
		private String nickname;

		public String getNickname() {
			return nickname;
		}
	}
}
