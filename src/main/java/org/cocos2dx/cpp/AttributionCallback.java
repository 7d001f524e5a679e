/*
 * Turns each Adjust attribution update into one string for AppActivity.adjustInfoAvailable. It
 * takes seven attribution fields, puts "-" in place of any that is null or empty or when the
 * attribution itself is null, and joins them with "{split}".
 */
package org.cocos2dx.cpp;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;

class AttributionCallback implements OnAttributionChangedListener {

  final MyApplication app;

  AttributionCallback(MyApplication app) {
    this.app = app;
  }

  @Override
  public void
  onAttributionChanged(AdjustAttribution attribution) {

    String adid = "-";
    String tracker_name = "-";
    String network = "-";
    String campaign = "-";
    String adgroup = "-";
    String creative = "-";
    String tracker_token = "-";

    // Every check repeats the null test on attribution, so a null argument yields seven dashes.
    if (attribution != null && attribution.adid != null && !attribution.adid.isEmpty()) {
      adid = attribution.adid;
    }

    if (attribution != null && attribution.trackerName != null && !attribution.trackerName.isEmpty()) {
      tracker_name = attribution.trackerName;
    }

    if (attribution != null && attribution.network != null && !attribution.network.isEmpty()) {
      network = attribution.network;
    }

    if (attribution != null && attribution.campaign != null && !attribution.campaign.isEmpty()) {
      campaign = attribution.campaign;
    }

    if (attribution != null && attribution.adgroup != null && !attribution.adgroup.isEmpty()) {
      adgroup = attribution.adgroup;
    }

    if (attribution != null && attribution.trackerToken != null && !attribution.trackerToken.isEmpty()) {
      tracker_token = attribution.trackerToken;
    }

    if (attribution != null && attribution.creative != null && !attribution.creative.isEmpty()) {
      creative = attribution.creative;
    }

    // The order is adid, tracker name, network, campaign, adgroup, tracker token, creative, so the
    // token comes before creative. For example, only network "Organic" set gives
    // -{split}-{split}Organic{split}-{split}-{split}-{split}-.
    String finalInfo = adid + "{split}"
                    + tracker_name + "{split}"
                    + network + "{split}"
                    + campaign + "{split}"
                    + adgroup + "{split}"
                    + tracker_token + "{split}"
                    + creative;

    AppActivity.adjustInfoAvailable(finalInfo);
  }

}
