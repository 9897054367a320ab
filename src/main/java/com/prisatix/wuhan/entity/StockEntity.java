package com.prisatix.wuhan.entity;

/** The price and stock of one combination of a product's specs (stock/getstock.aspx). */
public class StockEntity {
	private String stockid;
	private String price;
	private String stock;

	public String getStockid() {
		return stockid;
	}

	public String getPrice() {
		return price;
	}

	public String getStock() {
		return stock;
	}
}
