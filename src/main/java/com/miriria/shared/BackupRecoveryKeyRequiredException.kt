/*
 * Signals that a backup's local key is gone and a recovery key is needed.
 */
package com.miriria.shared

class BackupRecoveryKeyRequiredException :
    IllegalArgumentException("这份备份的本机密钥已不可用（可能是更换了电脑），请输入官方提供的恢复密钥完成恢复。")
