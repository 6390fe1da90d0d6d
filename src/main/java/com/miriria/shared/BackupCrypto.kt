/*
 * Encrypts and decrypts backup payloads with AES-256-GCM in two framings. The older framing is a
 * magic prefix, an IV and ciphertext under one persistent local key. The envelope framing draws a
 * fresh data key per backup and stores it twice: sealed with the local key via GCM, and with an
 * RSA recovery public key via OAEP. Either copy can then decrypt the payload. parseRpe2Header is
 * the single parser behind all three envelope readers, so header layout changes must be mirrored
 * there and in createRpe2.
 */
package com.miriria.shared

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.File
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object BackupCrypto {
    /**
     * Prefix written by encrypt and checked by decrypt; MAGIC_RPE2 plays the same role for the
     * envelope format.
     */
    private const val MAGIC = "RPEC"
    private const val MAGIC_RPE2 = "RPE2"
    /**
     * Written as one byte after the magic; parseRpe2Header rejects every other value.
     */
    private const val RPE2_VERSION = 1
    /**
     * Each encryption draws a fresh random 12-byte IV, since reusing an IV under the same GCM key
     * breaks confidentiality and integrity.
     */
    private const val IV_SIZE = 12
    private const val KEY_SIZE_BITS = 256
    private const val KEY_SIZE_BYTES = 32
    /**
     * Adds 16 bytes to every ciphertext, so a 32-byte key wraps to 12 + 32 + 16 = 60 bytes.
     */
    private const val GCM_TAG_BITS = 128
    private const val KEY_FILE_NAME = ".rpos-backup-key"
    private const val RSA_OAEP_TRANSFORM = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding"

    /**
     * Reuses the key file in keyDir when present, otherwise generates and persists a new key. A
     * file of the wrong length throws instead of being replaced, because replacing it would leave
     * earlier backups undecryptable.
     */
    fun loadOrCreateKey(keyDir: File): SecretKey {
        val keyFile = File(keyDir, KEY_FILE_NAME)
        if (keyFile.isFile) {
            val data = keyFile.readBytes()
            require(data.size == KEY_SIZE_BYTES) {
                "备份密钥文件损坏，无法解密备份。请改用其他备份或联系技术支持。"
            }
            return SecretKeySpec(data, "AES")
        }
        val keyGen = KeyGenerator.getInstance("AES").apply { init(KEY_SIZE_BITS) }
        val key = keyGen.generateKey()
        // The mkdirs result is unchecked; a real failure surfaces from writeBytes.
        keyDir.mkdirs()
        keyFile.writeBytes(key.encoded)
        return key
    }

    /**
     * Output is 4 magic bytes, 12 IV bytes, then ciphertext with tag; a 100-byte input yields 4 +
     * 12 + 116 = 132 bytes.
     */
    fun encrypt(plain: ByteArray, key: SecretKey): ByteArray {
        val iv = ByteArray(IV_SIZE)
        SecureRandom().nextBytes(iv)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, iv))
        val ciphertext = cipher.doFinal(plain)
        return ByteArrayOutputStream().use { out ->
            out.write(MAGIC.toByteArray(Charsets.US_ASCII))
            out.write(iv)
            out.write(ciphertext)
            out.toByteArray()
        }
    }

    fun decrypt(data: ByteArray, key: SecretKey): ByteArray {
        // Requires at least 17 bytes. Input shorter than the 16-byte tag still passes here, then
        // fails in doFinal with the same message as a wrong key.
        require(data.size > MAGIC.length + IV_SIZE) { "备份文件格式不正确或已损坏。" }
        val magic = data.copyOfRange(0, MAGIC.length)
        require(magic.contentEquals(MAGIC.toByteArray(Charsets.US_ASCII))) {
            "这不是本软件生成的加密备份，或文件已损坏。"
        }
        val iv = data.copyOfRange(MAGIC.length, MAGIC.length + IV_SIZE)
        val ciphertext = data.copyOfRange(MAGIC.length + IV_SIZE, data.size)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, iv))
        // Tag mismatch from a different key or altered bytes lands here; the original cause is not
        // kept.
        return try {
            cipher.doFinal(ciphertext)
        } catch (exc: Throwable) {
            throw IllegalArgumentException("备份解密失败，可能是密钥不匹配（非本机创建）或文件已损坏。")
        }
    }

    /**
     * Checks only the 4-byte prefix, not whether the rest parses; inputs of 4 bytes or fewer
     * return false.
     */
    fun isRpe2(data: ByteArray): Boolean {
        if (data.size <= MAGIC_RPE2.length) return false
        return data.copyOfRange(0, MAGIC_RPE2.length)
            .contentEquals(MAGIC_RPE2.toByteArray(Charsets.US_ASCII))
    }

    // Layout: magic, version byte, u16 length + local-wrapped key, u16 length + RSA-wrapped key, IV, ciphertext.
    fun createRpe2(
        plain: ByteArray,
        localKey: SecretKey,
        recoveryPublicKey: PublicKey,
    ): ByteArray {
        // The data key encrypts the payload. Wrapping it under both keys lets either the local key
        // file or the holder of the recovery private key open the backup.
        val dataKey = KeyGenerator.getInstance("AES").apply { init(KEY_SIZE_BITS) }.generateKey()
        val localWrapped = wrapWithGcm(dataKey.encoded, localKey)
        val recoveryWrapped = wrapWithRsaOaep(dataKey.encoded, recoveryPublicKey)
        val iv = ByteArray(IV_SIZE)
        SecureRandom().nextBytes(iv)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, dataKey, GCMParameterSpec(GCM_TAG_BITS, iv))
        val ciphertext = cipher.doFinal(plain)
        return ByteArrayOutputStream().use { out ->
            out.write(MAGIC_RPE2.toByteArray(Charsets.US_ASCII))
            // write(Int) emits only the low 8 bits, so this is exactly one byte.
            out.write(RPE2_VERSION)
            // Big-endian u16, matching readUnsignedShort; a 60-byte wrap is written as 0x00, 0x3C.
            out.write(localWrapped.size shr 8)
            out.write(localWrapped.size and 0xFF)
            out.write(localWrapped)
            out.write(recoveryWrapped.size shr 8)
            out.write(recoveryWrapped.size and 0xFF)
            out.write(recoveryWrapped)
            out.write(iv)
            out.write(ciphertext)
            out.toByteArray()
        }
    }

    /**
     * Unwraps the data key with the RSA private key and returns it as Base64. Thirty-two bytes
     * encode to 44 characters, the form decryptRpe2WithRecoveryKey expects.
     */
    fun extractDkWithRecoveryPrivateKey(
        data: ByteArray,
        recoveryPrivateKey: PrivateKey,
    ): String {
        val header = parseRpe2Header(data)
        val dataKeyBytes = unwrapWithRsaOaep(header.recoveryWrapped, recoveryPrivateKey)
        // An OAEP plaintext that decrypts cleanly but has the wrong length is still rejected.
        require(dataKeyBytes.size == KEY_SIZE_BYTES) { "恢复封装内容无效。" }
        return Base64.getEncoder().encodeToString(dataKeyBytes)
    }

    /**
     * Failing to unwrap with localKey, as happens with another machine's key file, throws
     * BackupRecoveryKeyRequiredException. This keeps it distinct from payload failures, which
     * gcmDecrypt reports as IllegalArgumentException.
     */
    fun decryptRpe2WithLocalKey(
        data: ByteArray,
        localKey: SecretKey,
    ): ByteArray {
        val header = parseRpe2Header(data)
        val dataKeyBytes = try {
            unwrapWithGcm(header.localWrapped, localKey)
        } catch (exc: Throwable) {
            throw BackupRecoveryKeyRequiredException()
        }
        val dataKey = SecretKeySpec(dataKeyBytes, "AES")
        return gcmDecrypt(data, header.dataIv, header.dataCiphertext, dataKey)
    }

    /**
     * The text is the raw data key, so the wrapped fields are parsed but unused. Trimming drops
     * whitespace picked up when pasting.
     */
    fun decryptRpe2WithRecoveryKey(data: ByteArray, recoveryKeyText: String): ByteArray {
        val header = parseRpe2Header(data)
        val dataKeyBytes = try {
            Base64.getDecoder().decode(recoveryKeyText.trim())
        } catch (exc: Throwable) {
            throw IllegalArgumentException("恢复密钥格式不正确，请完整粘贴官方提供的 44 位恢复密钥。")
        }
        // Valid Base64 of the wrong length, for example 32 characters decoding to 24 bytes, gets
        // the same message as malformed text.
        require(dataKeyBytes.size == KEY_SIZE_BYTES) {
            "恢复密钥格式不正确，请完整粘贴官方提供的 44 位恢复密钥。"
        }
        val dataKey = SecretKeySpec(dataKeyBytes, "AES")
        return gcmDecrypt(data, header.dataIv, header.dataCiphertext, dataKey)
    }

    /**
     * Expects Base64 of a DER X.509 public key; Base64 errors and key-parse errors get distinct
     * messages.
     */
    fun decodeRecoveryPublicKey(base64: String): PublicKey {
        val bytes = try {
            Base64.getDecoder().decode(base64.trim())
        } catch (exc: Throwable) {
            throw IllegalArgumentException("恢复公钥格式不正确。")
        }
        return try {
            KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(bytes))
        } catch (exc: Throwable) {
            throw IllegalArgumentException("恢复公钥不是有效的 RSA 公钥。")
        }
    }

    /**
     * Reads the envelope sequentially. If a declared wrapped length exceeds the bytes that remain,
     * readFully throws EOFException rather than IllegalArgumentException.
     */
    private fun parseRpe2Header(data: ByteArray): Rpe2Header {
        // Magic, version byte, two u16 lengths and the IV.
        require(data.size > MAGIC_RPE2.length + 1 + 2 + 2 + IV_SIZE) {
            "备份文件格式不正确或已损坏。"
        }
        val input = DataInputStream(ByteArrayInputStream(data))
        val magic = ByteArray(MAGIC_RPE2.length).also(input::readFully)
        require(magic.contentEquals(MAGIC_RPE2.toByteArray(Charsets.US_ASCII))) {
            "这不是本软件生成的加密备份，或文件已损坏。"
        }
        val version = input.readUnsignedByte()
        require(version == RPE2_VERSION) {
            "该备份由更高版本软件创建，请先升级软件后再恢复。"
        }
        val localWrappedLen = input.readUnsignedShort()
        // Bounds the allocation taken from the file to 1..1024; a 60-byte GCM wrap and a 256-byte
        // RSA-2048 wrap both fit.
        require(localWrappedLen in 1..1024) { "备份文件头部信息无效。" }
        val localWrapped = ByteArray(localWrappedLen).also(input::readFully)
        val recoveryWrappedLen = input.readUnsignedShort()
        require(recoveryWrappedLen in 1..1024) { "备份文件头部信息无效。" }
        val recoveryWrapped = ByteArray(recoveryWrappedLen).also(input::readFully)
        val dataIv = ByteArray(IV_SIZE).also(input::readFully)
        // On a ByteArrayInputStream, available() is the unread byte count, so consumed is the
        // offset just past the IV. With 60- and 256-byte wraps that is 4 + 1 + 2 + 60 + 2 + 256 +
        // 12 = 337.
        val consumed = data.size - input.available()
        val dataCiphertext = data.copyOfRange(consumed, data.size)
        require(dataCiphertext.isNotEmpty()) { "备份文件数据区为空。" }
        return Rpe2Header(
            version = version,
            localWrapped = localWrapped,
            recoveryWrapped = recoveryWrapped,
            dataIv = dataIv,
            dataCiphertext = dataCiphertext,
        )
    }

    /**
     * Emits the IV followed by ciphertext with tag; unwrapWithGcm splits it at the same 12-byte
     * boundary.
     */
    private fun wrapWithGcm(plain: ByteArray, key: SecretKey): ByteArray {
        val iv = ByteArray(IV_SIZE)
        SecureRandom().nextBytes(iv)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, iv))
        val ciphertext = cipher.doFinal(plain)
        return ByteArrayOutputStream().use { out ->
            out.write(iv)
            out.write(ciphertext)
            out.toByteArray()
        }
    }

    /**
     * Exceptions propagate; decryptRpe2WithLocalKey converts them into
     * BackupRecoveryKeyRequiredException.
     */
    private fun unwrapWithGcm(wrapped: ByteArray, key: SecretKey): ByteArray {
        require(wrapped.size > IV_SIZE) { "本地密钥封装内容无效。" }
        val iv = wrapped.copyOfRange(0, IV_SIZE)
        val ciphertext = wrapped.copyOfRange(IV_SIZE, wrapped.size)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, iv))
        return cipher.doFinal(ciphertext)
    }

    /**
     * Output length equals the RSA modulus size. Both directions share RSA_OAEP_TRANSFORM, so the
     * OAEP digest settings always match.
     */
    private fun wrapWithRsaOaep(plain: ByteArray, publicKey: PublicKey): ByteArray {
        val cipher = Cipher.getInstance(RSA_OAEP_TRANSFORM)
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        return cipher.doFinal(plain)
    }

    private fun unwrapWithRsaOaep(wrapped: ByteArray, privateKey: PrivateKey): ByteArray {
        val cipher = Cipher.getInstance(RSA_OAEP_TRANSFORM)
        cipher.init(Cipher.DECRYPT_MODE, privateKey)
        return cipher.doFinal(wrapped)
    }

    /**
     * Shared by both envelope decrypt paths; any failure, including tag mismatch, becomes one
     * IllegalArgumentException.
     */
    private fun gcmDecrypt(data: ByteArray, iv: ByteArray, ciphertext: ByteArray, key: SecretKey): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, iv))
        return try {
            cipher.doFinal(ciphertext)
        } catch (exc: Throwable) {
            throw IllegalArgumentException("备份解密失败，可能是恢复密钥不匹配或文件已损坏。")
        }
    }

    /**
     * Carries the parsed fields from parseRpe2Header to its callers. The ByteArray fields make the
     * generated equals compare by reference, not content.
     */
    private data class Rpe2Header(
        val version: Int,
        val localWrapped: ByteArray,
        val recoveryWrapped: ByteArray,
        val dataIv: ByteArray,
        val dataCiphertext: ByteArray,
    )
}
