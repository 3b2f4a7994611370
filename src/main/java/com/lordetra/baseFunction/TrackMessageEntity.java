package com.lordetra.baseFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The product card sent along a customer-service chat message: id, title, price, description,
 * picture address and item address.
 */
public class TrackMessageEntity
{
	private int mId;
	private String mTitle;
	/**
	 * The price is kept as text and sent exactly as given.
	 */
	private String mPrice;
	private String mDesc;
	private String mImageUrl;
	private String mItemUrl;

	public TrackMessageEntity(int id, String title, String price, String desc, String imageUrl, String itemUrl)
	{
		mId = id;
		mTitle = title;
		mPrice = price;
		mDesc = desc;
		mImageUrl = imageUrl;
		mItemUrl = itemUrl;
	}

	/**
	 * The card as one flat JSON object with the keys id, title, price, desc, img_url and item_url;
	 * null when it can't be built.
	 */
	public JSONObject getJSONObject()
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("id", mId);
			// JSONObject.put with a null value removes the key, so a null field is absent from the
			// object rather than stored as null.
			json.put("title", mTitle);
			json.put("price", mPrice);
			json.put("desc", mDesc);
			json.put("img_url", mImageUrl);
			json.put("item_url", mItemUrl);
			return json;
		}
		catch (JSONException e)
		{
			// Callers must handle the null result.
			return null;
		}
	}
}
