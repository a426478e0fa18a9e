/*
 * A class with no fields or methods, so instances carry no data.
 */
package com.dorveria.handshake.wechat.user.model;

public class EmptyModel {
}
