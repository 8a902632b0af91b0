package com.garvavio.fetswalletmobile;

/**
 * Holds one animal of the password grid. image names its drawable. Fields stay 0 or null until
 * set.
 */
public class PetAuthItem {

	private String name;
	private int id;
	private String image;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
