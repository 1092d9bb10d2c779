/*
 * A mutable value holder that pairs an order string with an extension string.
 */
package com.u8.sdk;

public class U8Order {
	private String order;
	private String extension;
	public U8Order(String order, String extension) {
		super();
		this.order = order;
		this.extension = extension;
	}
	public String getExtension() {
		return extension;
	}
	public String getOrder() {
		return order;
	}
	public void setExtension(String extension) {
		this.extension = extension;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	
}
