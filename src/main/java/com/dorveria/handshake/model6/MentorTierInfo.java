/*
 * Gson-mapped tier state: the current tier, per-service meet counts and per-tier prices for
 * upgrading, the probation state and days left, and the remaining tier_upgrade_forbid days.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class MentorTierInfo {
    @SerializedName("is_mentor")
    private Boolean isMentor;
    @SerializedName("mobile")
    private Boolean mobile;
    @SerializedName("tier")
    private String tier;
    @SerializedName("tier_upgrade_meets_count")
    private TierUpgradeCount tierUpgradeMeetsCount;
    @SerializedName("tier_upgrade_price")
    private TierPrices tierUpgradePrice;
    @SerializedName("is_in_probation")
    private Boolean isInProbation;
    @SerializedName("mentor_prestige")
    private Integer mentorPrestige;
    @SerializedName("probation_days_left")
    private Integer probationDaysLeft;
    @SerializedName("tier_upgrade_forbid_days_left")
    private Integer tierUpgradeForbidDaysLeft;
    /**
     * probation_status parses into the fieldless EmptyResponse, so its contents are read and
     * dropped.
     */
    @SerializedName("probation_status")
    private EmptyResponse probationStatus;
}
