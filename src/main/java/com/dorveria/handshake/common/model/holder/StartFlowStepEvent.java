package com.dorveria.handshake.common.model.holder;

/**
 * Posted each time the start flow takes a step (guide, login guide or normal start).
 */
public final class StartFlowStepEvent {
}
