/*
 * Supplies Gson with the FriendCount type so saved JSON can be parsed back.
 */
package com.dorveria.handshake.feature.myfriend.view.fragment

import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.friend.model.response.FriendCount

class DataHelperTypeToken : TypeToken<FriendCount>() {

}
