package com.dorveria.handshake.module.search.data.helper;

import com.dorveria.handshake.api.model.Mentor;
import com.dorveria.handshake.module.search.data.event.CityFilterEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The result list of a mentor or topic search with its sort and filter choices. The sort order
 * comes from the sort row (setSearchMode); price bounds, order type and city come from the filter
 * dialog's CityFilterEvent (setFilterValue). Saved with the page through Gson.
 */
public class SearchResultState implements SearchFilterState {
    private List<Mentor> dataList;
    private List<Mentor> recommendations;
    private String sortOrder;
    private Integer minPrice;
    private Integer maxPrice;
    private String city;
    private String ratingLevel;
    private String correct;

    public List<Mentor> getDataList() {
        return dataList;
    }

    public void setDataList(List<Mentor> list) {
        dataList = list == null ? null : new ArrayList<>(list);
    }

    public List<Mentor> getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(List<Mentor> list) {
        recommendations = list;
    }

    /** Appends a later page; false when nothing was added. */
    public boolean appendDataList(List<Mentor> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        return dataList.addAll(list);
    }

    public boolean addData(List<Mentor> list) {
        return appendDataList(list);
    }

    public void release() {
        dataList = null;
        recommendations = null;
    }

    public void clear() {
        release();
    }

    /** The keyword correction flag sent with the search; null until a correction event sets it. */
    public Boolean getCorrect() {
        return correct == null ? null : Boolean.valueOf(correct);
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    @Override
    public String getSortOrder() {
        return sortOrder;
    }

    @Override
    public Integer getMinPrice() {
        return minPrice;
    }

    @Override
    public Integer getMaxPrice() {
        return maxPrice;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public String getRatingLevel() {
        return ratingLevel;
    }

    @Override
    public String getSortType() {
        return sortOrder;
    }

    @Override
    public String getCategory() {
        return ratingLevel;
    }

    /** The chosen price bounds as "min-max"; an open bound stays empty, none chosen gives null. */
    @Override
    public String getPriceLevel() {
        if (minPrice == null && maxPrice == null) {
            return null;
        }
        return (minPrice == null ? "" : minPrice.toString()) + "-" + (maxPrice == null ? "" : maxPrice.toString());
    }

    // No control of the search screen chooses a gender, tags, an industry or the online-only filter.
    @Override
    public String getGender() {
        return null;
    }

    @Override
    public Boolean getOnlineOnly() {
        return null;
    }

    public String getFilterTags() {
        return null;
    }

    public String getIndustry() {
        return null;
    }

    @Override
    public boolean hasFilter() {
        return minPrice != null || maxPrice != null || city != null || ratingLevel != null;
    }

    @Override
    public void setSearchMode(String searchMode) {
        sortOrder = searchMode;
    }

    @Override
    public void setCondition(String condition) {
        ratingLevel = condition;
    }

    /** A CityFilterEvent replaces all dialog filters; a string is a keyword correction. */
    @Override
    public void setFilterValue(Object value) {
        if (value instanceof CityFilterEvent) {
            CityFilterEvent event = (CityFilterEvent) value;
            minPrice = event.getMinPrice();
            maxPrice = event.getMaxPrice();
            ratingLevel = event.getSortType();
            city = event.getCity();
        } else {
            correct = value instanceof String ? (String) value : null;
        }
    }
}
