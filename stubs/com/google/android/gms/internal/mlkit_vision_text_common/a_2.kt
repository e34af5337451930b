// Stand-in for an obfuscated ML Kit class, used as the reply to the compat web view error report.
package com.google.android.gms.internal.mlkit_vision_text_common

import channels.ChannelReply
import webview.CompatErrorReply
import webview.ReplyAdapter

class a_2(result: CompatErrorReply, kind: Int) : ChannelReply by ReplyAdapter(result, kind)
