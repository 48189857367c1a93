/*
 * parse reads one frame into its type and content. It yields an ItemReportedResponse for the
 * exact, case-sensitive type ITEM_REPORTED, and a plain base instance for any other type or a null
 * one.
 */
package com.coyoapp.messenger.android.io.model.receive

import com.google.gson.Gson

/** A push event of the server's websocket, e.g. `{"type":"ITEM_REPORTED","content":"<item id>"}`. */
open class WebSocketResponse {
  open class TimelineLikeWebSocketResponse : WebSocketResponse() {
    class ItemReportedResponse(val content: String?) : TimelineLikeWebSocketResponse()
  }

  private class Raw(val type: String?, val content: String?)

  companion object {
    fun parse(json: String): WebSocketResponse {
      val raw = Gson().fromJson(json, Raw::class.java)
      return if (raw.type == "ITEM_REPORTED") TimelineLikeWebSocketResponse.ItemReportedResponse(raw.content) else WebSocketResponse()
    }
  }
}
