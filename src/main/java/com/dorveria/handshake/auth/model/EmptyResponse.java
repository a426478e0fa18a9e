package com.dorveria.handshake.auth.model;

/**
 * 空回复Response
 */
public class EmptyResponse {
}
