/*
 * Plain mutable bean for one bound bank card: bank name, branch address, card details, card id,
 * bound phone number and a default flag, with no checks on any value.
 */
package com.mellabex.taok.bean;

public class BankCard {

	private String bindTel;  //绑定手机号
	private String bank;		// 银行名称
	private String address;//开户行地址
	private String cardInfo;	//卡信息
	private String bankcardId; 	//银行卡ID
	
	/**
	 * Starts false until setDefault is called, because Java zero-initialises boolean fields.
	 */
	private boolean isDefault;//默认银行卡
	
	public String getBank() {
		return bank;
	}
	public void setBank(String bank) {
		this.bank = bank;
	}
	public String getBankcardId() {
		return bankcardId;
	}
	public void setBankcardId(String bankcardId) {
		this.bankcardId = bankcardId;
	}
	public String getCardInfo() {
		return cardInfo;
	}
	public void setCardInfo(String cardInfo) {
		this.cardInfo = cardInfo;
	}
	public String getBindTel() {
		return bindTel;
	}
	public void setBindTel(String bindTel) {
		this.bindTel = bindTel;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public boolean isDefault() {
		return isDefault;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
