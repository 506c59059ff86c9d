/*
 * Parses a purchased-item JSON string into an ItemVO that also carries a formatted purchase date
 * and a payment id, and can render all fields as text.
 */
package com.sec.android.iap.sample.vo;

import android.text.format.DateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class InBoxVO extends ItemVO {
	
    private String mPurchaseDate;

	private String mPaymentId ;
	
	/**
	 * A JSONException is printed and swallowed, so fields read before the failing key keep their
	 * values and the later ones stay unset. A NumberFormatException from parseDouble or parseLong
	 * is not caught and propagates to the caller.
	 */
	public InBoxVO( String inboxVOString ) {
		try {
			JSONObject json = new JSONObject( inboxVOString );
			
			this.setItemId( json.getString( "mItemId" ) );
			this.setItemName( json.getString( "mItemName" ) );
			this.setItemDesc( json.getString( "mItemDesc" ) );
			this.setItemPrice( Double.parseDouble(json.getString( "mItemPrice" ))  );
			this.setCurrencyUnit( json.getString( "mCurrencyUnit" ) );
			this.setItemImageUrl( json.getString("mItemImageUrl"));
			this.setItemDownloadUrl( json.getString( "mItemDownloadUrl" ) );
			
			String strDate = json.getString( "mPurchaseDate" );
			// The raw value is parsed as epoch milliseconds and formatted in the device time zone.
			// The "hh" pattern gives a 12-hour hour from 01 to 12.
			mPurchaseDate = DateFormat.format("yyyy.MM.dd hh:mm:ss", Long.parseLong(strDate)).toString();
			mPaymentId = json.getString("mPaymentId");
			this.setReserved1( json.getString("mReserved1"));
			this.setReserved2( json.getString("mReserved2"));
			this.setType( json.getString("mType"));			
			this.setItemPriceString( json.getString( "mItemPriceString" ) );

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getPaymentId() {
        return mPaymentId;
    }
    public void setPaymentId( String paymentId) {
        this.mPaymentId = paymentId;
    }

    public String getPurchaseDate() {
    	return mPurchaseDate;
    }
    
    public void setPurchaseDate(String purchaseDate) {
    	this.mPurchaseDate = purchaseDate;
    }    

	@Override
	public String dump() {
		return "itemId           : " + getItemId()          + "\n" +
			   "itemName         : " + getItemName()        + "\n" +
			   "itemDesc         : " + getItemDesc()        + "\n" +
			   "itemPrice        : " + getItemPrice()       + "\n" +
			   "currencyUnit     : " + getCurrencyUnit()    + "\n" +
			   "itemImageUrl     : " + getItemImageUrl()    + "\n" +
			   "itemDownloadUrl  : " + getItemDownloadUrl() + "\n" +
			   "purchaseDate     : " + getPurchaseDate()    + "\n" +
			   "paymentID        : " + getPaymentId()       + "\n" +
			   "reserved1        : " + getReserved1()       + "\n" +
			   "reserved2        : " + getReserved2()       + "\n" +
			   "type             : " + getType()            + "\n" +
			   "itemPriceString  : " + getItemPriceString() ;			   
	}
}
