/*
 * Single-method callback that lets a component answer a back press with a boolean.
 */
package com.dorveria.handshake.common;

/**
 * @description 处理返回事件。
 * 
 */
public interface BackPressHandler {

	boolean onBackPressed();

}
