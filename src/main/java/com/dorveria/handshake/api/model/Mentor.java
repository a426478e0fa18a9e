package com.dorveria.handshake.api.model;

import com.dorveria.handshake.model5.TopicAction;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A mentor's card as lists and search results show it: who the mentor is, the badge, tags and
 * labels, the topics offered with their price, and the counters. Some screens read the avatar as
 * avatarUrl and the description as summary or intro; both read the same field.
 */
public class Mentor {
    @SerializedName("id")
    private String id;
    @SerializedName("card_id")
    private String cardId;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("badge")
    private String badge;
    @SerializedName("tags")
    private List<TopicAction> tags;
    @SerializedName("labels")
    private List<String> labels;
    @SerializedName("topics")
    private List<Topic> topics;
    @SerializedName("price_info")
    private PriceInfo priceInfo;
    @SerializedName("is_favorite")
    private Boolean isFavorite;
    @SerializedName("collected")
    private Boolean collected;
    @SerializedName("is_online")
    private Boolean isOnline;
    @SerializedName("is_verified")
    private Boolean isVerified;
    @SerializedName("helped_count")
    private Integer helpedCount;
    @SerializedName("score")
    private Integer score;

    public String getId() {
        return id;
    }

    public String getCardId() {
        return cardId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return description;
    }

    public String getIntro() {
        return description;
    }

    public String getBadge() {
        return badge;
    }

    public List<TopicAction> getTags() {
        return tags;
    }

    public List<String> getLabels() {
        return labels;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public Boolean getCollected() {
        return collected;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public Boolean getIsVerified() {
        return isVerified;
    }

    public Integer getHelpedCount() {
        return helpedCount;
    }

    /**
     * Kept in thousandths; screens show it with one decimal.
     */
    public Integer getScore() {
        return score;
    }

    /**
     * A topic the mentor offers; type "company" marks a company tutor's topic.
     */
    public static class Topic {
        @SerializedName("type")
        private String type;
        @SerializedName("title")
        private String title;
        @SerializedName("company_subtitle")
        private String companySubtitle;
        @SerializedName("tutor_subtitle")
        private String tutorSubtitle;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getCompanySubtitle() {
            return companySubtitle;
        }

        public String getTutorSubtitle() {
            return tutorSubtitle;
        }
    }

    /**
     * The price of a meet, and the limited offer when there is one: whether it is on, how many
     * places it had and how many are left. Screens name the flag enabled, limited or isSpecial,
     * the places limit, limitCount or totalCount, and the places left remaining or remainingCount.
     */
    public static class PriceInfo {
        @SerializedName("price")
        private Integer price;
        @SerializedName("limited")
        private Boolean limited;
        @SerializedName("limit_count")
        private Integer limitCount;
        @SerializedName("remaining_count")
        private Integer remainingCount;
        @SerializedName("is_featured")
        private Boolean isFeatured;
        @SerializedName("rating_count")
        private Integer ratingCount;
        @SerializedName("order_count")
        private Integer orderCount;
        @SerializedName("recommend_tag")
        private String recommendTag;

        public Integer getPrice() {
            return price;
        }

        public Boolean getLimited() {
            return limited;
        }

        public Boolean getEnabled() {
            return limited;
        }

        public Boolean getIsSpecial() {
            return limited;
        }

        public Integer getLimitCount() {
            return limitCount;
        }

        public Integer getLimit() {
            return limitCount;
        }

        public Integer getTotalCount() {
            return limitCount;
        }

        public Integer getRemainingCount() {
            return remainingCount;
        }

        public Integer getRemaining() {
            return remainingCount;
        }

        public Boolean getIsFeatured() {
            return isFeatured;
        }

        public Integer getRatingCount() {
            return ratingCount;
        }

        public Integer getOrderCount() {
            return orderCount;
        }

        public String getRecommendTag() {
            return recommendTag;
        }
    }
}
