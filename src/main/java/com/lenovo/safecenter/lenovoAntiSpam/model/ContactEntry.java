/*
 * Holds one candidate for the white list. Every field is fixed by the constructor except selected,
 * so one object carries both the contact's data and its selection state.
 */
package com.lenovo.safecenter.lenovoAntiSpam.model;

/**
 * A number offered for the white list: a phone contact, a caller of the call log or an SMS sender.
 * time is the latest call or message in ms, label the phone type or the latest message, address
 * the caller's home area as the call log tells it.
 */
public class ContactEntry {
	private String number;
	private String name;
	private String time;
	private String label;
	private String address;
	/**
	 * Starts false and changes only through setSelected.
	 */
	private boolean selected;

	public ContactEntry(String number, String name, String time, String label, String address) {
		this.number = number;
		this.name = name;
		this.time = time;
		this.label = label;
		this.address = address;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public String getLabel() {
		return label;
	}

	public String getAddress() {
		return address;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
