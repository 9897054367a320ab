package com.prisatix.wuhan.entity;

import java.io.Serializable;

/** A picture of the device's image store, ticked or not in ReleaseProductPiC. */
public class Photo implements Serializable {
	private String photoPath;
	private boolean selected;

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
