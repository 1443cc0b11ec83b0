package com.mellabex.taok.bean;

/**
 * A further offer of the same shop, shown under an offer's detail. It has exactly the fields of a
 * money list item (id, title, type, image, shop name), so it is one; here type 0 is cash, 1 a
 * coupon and 2 a card.
 */
public class WelfareBean extends MoneyItem {

	private static final long serialVersionUID = 1L;
}
