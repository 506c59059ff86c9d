/*
 * Turns one JSON item string into typed fields and can print them back as text. The string
 * constructor reads the keys one at a time in a fixed order through the setters; the no-argument
 * constructor leaves every field null and the price at 0.0 for callers that fill it with the
 * setters. dump reads everything back through the getters.
 */
package com.sec.android.iap.sample.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item of the IAP item list, parsed from one JSON string with the same keys as InBoxVO.
 */
public class ItemVO {

	private String mItemId;
	private String mItemName;
	private String mItemDesc;
	/**
	 * 0.0 whenever the parse stops before the price step.
	 */
	private double mItemPrice;
	private String mItemPriceString;
	private String mCurrencyUnit;
	private String mItemImageUrl;
	private String mItemDownloadUrl;
	private String mReserved1;
	private String mReserved2;
	private String mType;

	public ItemVO() {
	}

	public ItemVO( String itemVOString ) {
		// As in InBoxVO, a missing key stops the parse and later fields stay null.
		try {
			// A string that is not a JSON object throws here, so nothing is set and the object
			// keeps its defaults.
			JSONObject json = new JSONObject( itemVOString );

			this.setItemId( json.getString( "mItemId" ) );
			this.setItemName( json.getString( "mItemName" ) );
			this.setItemDesc( json.getString( "mItemDesc" ) );
			// The price is read as a string and then parsed: "1.99" gives 1.99. A value that is
			// not a number throws NumberFormatException, which the JSONException catch does not
			// take, so it leaves the constructor.
			this.setItemPrice( Double.parseDouble(json.getString( "mItemPrice" )) );
			this.setCurrencyUnit( json.getString( "mCurrencyUnit" ) );
			this.setItemImageUrl( json.getString( "mItemImageUrl" ) );
			this.setItemDownloadUrl( json.getString( "mItemDownloadUrl" ) );
			this.setReserved1( json.getString( "mReserved1" ) );
			this.setReserved2( json.getString( "mReserved2" ) );
			this.setType( json.getString( "mType" ) );
			// Read last, so this is the field left null by a missing key at any earlier step.
			this.setItemPriceString( json.getString( "mItemPriceString" ) );

		} catch (JSONException e) {
			// The object is still built, so a caller gets a partly filled item with no sign of the
			// failure.
			e.printStackTrace();
		}
	}

	public String getItemId() {
		return mItemId;
	}
	public void setItemId( String itemId ) {
		this.mItemId = itemId;
	}

	public String getItemName() {
		return mItemName;
	}
	public void setItemName( String itemName ) {
		this.mItemName = itemName;
	}

	public String getItemDesc() {
		return mItemDesc;
	}
	public void setItemDesc( String itemDesc ) {
		this.mItemDesc = itemDesc;
	}

	public double getItemPrice() {
		return mItemPrice;
	}
	public void setItemPrice( double itemPrice ) {
		this.mItemPrice = itemPrice;
	}

	public String getItemPriceString() {
		return mItemPriceString;
	}
	public void setItemPriceString( String itemPriceString ) {
		this.mItemPriceString = itemPriceString;
	}

	public String getCurrencyUnit() {
		return mCurrencyUnit;
	}
	public void setCurrencyUnit( String currencyUnit ) {
		this.mCurrencyUnit = currencyUnit;
	}

	public String getItemImageUrl() {
		return mItemImageUrl;
	}
	public void setItemImageUrl( String itemImageUrl ) {
		this.mItemImageUrl = itemImageUrl;
	}

	public String getItemDownloadUrl() {
		return mItemDownloadUrl;
	}
	public void setItemDownloadUrl( String itemDownloadUrl ) {
		this.mItemDownloadUrl = itemDownloadUrl;
	}

	public String getReserved1() {
		return mReserved1;
	}
	public void setReserved1( String reserved1 ) {
		this.mReserved1 = reserved1;
	}

	public String getReserved2() {
		return mReserved2;
	}
	public void setReserved2( String reserved2 ) {
		this.mReserved2 = reserved2;
	}

	public String getType() {
		return mType;
	}
	public void setType( String type ) {
		this.mType = type;
	}

	/**
	 * Unset fields print as null and the price as the double, such as 1.99, while itemPriceString
	 * keeps the formatted text like "$1.99"; there is no newline after the last line.
	 */
	public String dump() {
		return "itemId           : " + getItemId()          + "\n" +
			   "itemName         : " + getItemName()        + "\n" +
			   "itemDesc         : " + getItemDesc()        + "\n" +
			   "itemPrice        : " + getItemPrice()       + "\n" +
			   "currencyUnit     : " + getCurrencyUnit()    + "\n" +
			   "itemImageUrl     : " + getItemImageUrl()    + "\n" +
			   "itemDownloadUrl  : " + getItemDownloadUrl() + "\n" +
			   "reserved1        : " + getReserved1()       + "\n" +
			   "reserved2        : " + getReserved2()       + "\n" +
			   "type             : " + getType()            + "\n" +
			   "itemPriceString  : " + getItemPriceString() ;
	}
}
