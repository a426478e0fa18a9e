/*
 * A Scroller that gives every ViewPager scroll a fixed duration. attachToPager() puts this
 * instance into the pager's private scroller field. Both startScroll overloads then replace
 * whatever duration the pager asks for with scrollDuration.
 */
package com.dorveria.handshake.common.adapter;

import android.content.Context;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.dorveria.handshake.common.DebugLog;

import java.lang.reflect.Field;

public class ViewPagerScroller extends Scroller {
    /**
     * Milliseconds used for each scroll; a change takes effect from the next scroll onward.
     */
    private int scrollDuration = 250;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    // 通过反射替换 ViewPager 内部的 Scroller
    public void attachToPager(ViewPager pager) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            // If the field lookup or write fails, the exception is only logged and the pager keeps
            // its own scroller.
            scrollerField.set(pager, this);
        } catch (Exception e) {
            DebugLog.debug("Exception", e.getMessage());
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
