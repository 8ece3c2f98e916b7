package com.zenrovik.ads.internal.core;

import com.zenrovik.ads.internal.model.Campaign;

import java.util.List;

/**
 * Reports of one ad kind, each sent to that kind's endpoints.
 */
public interface AdReportApi extends ReportApi {

    void reportImpression(Campaign campaign, String userAgent);

    void reportClick(Campaign campaign);

    void reportBidding(Campaign campaign, String ecpm, boolean isWinner);

    void reportDislike(List<Campaign> dislikes);
}
