/*
 * One spec combination: speclist pairs each specname with a specvalue, stockprice and stocknumber
 * hold what the shop enters, and sourceposition holds an int position. Both levels are
 * Serializable, so lists of combinations can be passed whole.
 */
package com.prisatix.wuhan.entity;

import java.io.Serializable;
import java.util.List;

/** One combination of spec values with the price and stock the shop gives it (made by AllRangedUtil). */
public class StockSpecEntity implements Serializable {
	private int sourceposition;
	private boolean isChoose;
	private List<StockEntity> speclist;
	/**
	 * Kept as text, so nothing here checks that price or stock is a number.
	 */
	private String stockprice;
	private String stocknumber;

	public int getSourceposition() {
		return sourceposition;
	}

	public void setSourceposition(int sourceposition) {
		this.sourceposition = sourceposition;
	}

	public void setIsChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}

	public List<StockEntity> getSpeclist() {
		return speclist;
	}

	public void setSpeclist(List<StockEntity> speclist) {
		this.speclist = speclist;
	}

	public String getStockprice() {
		return stockprice;
	}

	public void setStockprice(String stockprice) {
		this.stockprice = stockprice;
	}

	public String getStocknumber() {
		return stocknumber;
	}

	public void setStocknumber(String stocknumber) {
		this.stocknumber = stocknumber;
	}

	/**
	 * Inside this class StockEntity means this nested pair, not the package's top-level
	 * StockEntity with stockid, price and stock.
	 */
	public static class StockEntity implements Serializable {
		private String specname;
		private String specvalue;

		public String getSpecname() {
			return specname;
		}

		public void setSpecname(String specname) {
			this.specname = specname;
		}

		public String getSpecvalue() {
			return specvalue;
		}

		public void setSpecvalue(String specvalue) {
			this.specvalue = specvalue;
		}
	}
}
