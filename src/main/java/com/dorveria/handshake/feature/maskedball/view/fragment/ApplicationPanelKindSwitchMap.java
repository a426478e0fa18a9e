/*
 * Maps ApplicationDetailAdapter.ItemViewType by ordinal to a case number. Only APPLICATION_NAME is
 * set, to 1; every other view type reads the array default 0.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment;

import com.dorveria.handshake.feature.maskedball.view.adapter.ApplicationDetailAdapter;

public final class ApplicationPanelKindSwitchMap {
    public static final int[] $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$ApplicationPanelAdapter$ApplicationPanelKind = new int[ApplicationDetailAdapter.ItemViewType.values().length];

    static {
        $SwitchMap$com$zaih$handshake$feature$maskedball$view$adapter$ApplicationPanelAdapter$ApplicationPanelKind[ApplicationDetailAdapter.ItemViewType.APPLICATION_NAME.ordinal()] = 1;
    }
}
