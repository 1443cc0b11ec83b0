package com.mellabex.taok.bean;

import java.util.List;

public class RtnCashListBean {

	private int totalNum; 	//现金总笔数
	private double cashLeft;  //现金余额
	private String withdrawInfo;		// 提现时间说明
	private List<CashDetailBean> mList;
	
	public int getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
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
	/**
	 * Returns the stored list itself, which is null until setList is called; changes made through
	 * it show in this bean.
	 */
	public List<CashDetailBean> getList() {
		return mList;
	}
	public void setList(List<CashDetailBean> mList) {
		this.mList = mList;
	}
}
