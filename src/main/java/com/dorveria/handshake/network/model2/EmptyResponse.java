/*
 * Fieldless response type for the two unbind calls in AccountService.
 */
package com.dorveria.handshake.network.model2;

public class EmptyResponse {
}
