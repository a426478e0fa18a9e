/*
 * A type with no fields, so Gson accepts any JSON object for it and keeps nothing.
 */
package com.dorveria.handshake.model6;

public class EmptyResponse {
}
