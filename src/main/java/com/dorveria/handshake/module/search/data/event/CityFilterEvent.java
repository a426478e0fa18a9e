package com.dorveria.handshake.module.search.data.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted by the sort and filter dialog on confirm, also when nothing is selected, so a cleared
 * filter reaches the page. objectId is the page the dialog was opened from.
 */
public class CityFilterEvent {
    private final Integer objectId;
    private final Integer minPrice;
    private final Integer maxPrice;
    private final String sortType;
    private final String city;

    public CityFilterEvent(Integer objectId, Integer minPrice, Integer maxPrice, String sortType, String city) {
        this.objectId = objectId;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.sortType = sortType;
        this.city = city;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public Integer getTargetId() {
        return objectId;
    }

    public Integer getMinPrice() {
        return minPrice;
    }

    public Integer getMaxPrice() {
        return maxPrice;
    }

    public String getSortType() {
        return sortType;
    }

    public String getSort() {
        return sortType;
    }

    public String getCity() {
        return city;
    }

    /** The selected price bounds as [min, max]; an unset bound is null. */
    public List<Integer> getPriceRange() {
        List<Integer> range = new ArrayList<>(2);
        range.add(minPrice);
        range.add(maxPrice);
        return range;
    }
}
