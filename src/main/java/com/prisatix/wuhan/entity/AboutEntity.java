/*
 * Carries a single text value, contents, exposed only through its getter.
 */
package com.prisatix.wuhan.entity;

public class AboutEntity {
	private String contents;

	public String getContents() {
		return contents;
	}
}
