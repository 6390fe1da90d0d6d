/*
 * An IllegalStateException carrying a fixed user-facing read-only mode message.
 */
package com.miriria.shared

class ReadOnlyModeException :
    IllegalStateException("试用或授权已到期，当前为只读模式。现有数据不会丢失，请联系云帆软件续费激活。")
