// Stand-in for the SponsorPay publisher SDK: offer-wall intents on the local wall url; no unlocked items unless a test set them.
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sponsorpay.sdk.android.UrlBuilder;
import com.sponsorpay.sdk.android.credentials.SPCredentials;

import java.util.HashMap;
import java.util.Map;

public class SponsorPayPublisher
{
	public interface UnlockStatusListener
	{
		void onUnlockedItemsReceived(String[] itemIds);

		void onUnlockedItemsError();
	}

	private static final String mWallUrl = "http://localhost:8080/offerwall?";
	private static String[] mUnlockedItemIds = new String[0];

	public static void setUnlockedItemIds(String... itemIds)
	{
		mUnlockedItemIds = itemIds;
	}

	public static Intent getIntentForOfferWallActivity(Context context, String userId, String appId, String offerTypes)
	{
		return getIntentForUnlockOfferWallActivity(context, userId, null, null, appId, offerTypes);
	}

	// The wall has no secret key: its url is signed with an empty one.
	public static Intent getIntentForUnlockOfferWallActivity(Context context, String userId, String unlockItemId,
			String unlockItemName, String appId, String offerTypes)
	{
		Map<String, String> keysValues = new HashMap<String, String>();
		keysValues.put("offer_types", offerTypes);
		if (unlockItemId != null)
			keysValues.put("unlock_item_id", unlockItemId);
		if (unlockItemName != null)
			keysValues.put("unlock_item_name", unlockItemName);
		String url = UrlBuilder.newBuilder(mWallUrl, new SPCredentials(appId, userId, "", context))
				.addExtraKeysValues(keysValues).buildUrl();
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	public static void requestUnlockItemsStatus(Context context, String userId, UnlockStatusListener listener,
			String securityToken, String appId)
	{
		// This answers at once with the ids from setUnlockedItemIds and ignores the user, app and
		// security token; the SDK asks SponsorPay's server.
		listener.onUnlockedItemsReceived(mUnlockedItemIds);
	}
}
