package com.prisatix.wuhan.entity;

/** The member's wallet balance (member/finance/detail.aspx). */
public class BalanceEntity {
	private String money;

	public String getMoney() {
		return money;
	}
}
