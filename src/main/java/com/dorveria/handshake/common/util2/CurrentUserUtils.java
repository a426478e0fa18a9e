/*
 * Reads the signed-in account from UserSession and returns its uid, or an empty string when there
 * is no account.
 */
package com.dorveria.handshake.common.util2;

import com.dorveria.handshake.model4.UserDetail;
import com.dorveria.handshake.feature.common.model.helper.UserSession;

/**
 * 获取当前用户
 */
public final class CurrentUserUtils {

  /**
   * 获取当前用户的 Key
   */
  public static String getCurrentUserKey() {
    // Get current user's key.
    String currentUserKey = "";
    UserDetail currentUser = UserSession.instance.getAccount();
    if (currentUser != null) {
      currentUserKey = currentUser.getUid();
    }
    return currentUserKey;
  }
}
