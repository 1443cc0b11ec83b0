/*
 * Extends the generic list result with CashDetailBean items, adding the cash balance as a double
 * and the text that explains when withdrawals happen.
 */
package com.mellabex.taok.bean;

public class RtnCashListBean extends RtnListBean<CashDetailBean> {

	private double cashLeft;  //现金余额
	private String withdrawInfo;		// 提现时间说明
	
	public double getCashLeft() {
		return cashLeft;
	}
	public void setCashLeft(double cashLeft) {
		this.cashLeft = cashLeft;
	}
	public String getWithdrawInfo() {
		return withdrawInfo;
	}
	public void setWithdrawInfo(String withdrawInfo) {
		this.withdrawInfo = withdrawInfo;
	}
}
