/*
 * nemo_frame.h - the frame exchanged between the app and a Nemo logger, defined once here.
 * Used by Bluetooth-lib (framing checks, error replies), native-lib (command builders and reply
 * analysers) and followed by the logger stand-in under stubs/.
 *
 * Frame (both directions; offsets from the start-of-frame byte):
 *
 *   off 0          SOF      0xFA
 *   off 1          counter  command counter, 1..0x80 (TioDeviceProxy/RFDuinoDeviceProxy count
 *                           1, 2, ..., 0x80, 1, ...); a reply echoes the counter of its command
 *   off 2          LEN      total frame length in bytes, SOF and CRC included, 6..255
 *                           (TioDeviceType reads it as the unsigned byte at packet offset 4)
 *   off 3          id       command id = W_CmId_t code (3 READ_PARAM, 13 GET_STATUS, ...);
 *                           a reply carries the same id; an error reply carries id | 0x80
 *   off 4..LEN-3   payload  LEN-6 bytes (0..249), multi-byte integers little-endian
 *   off LEN-2..-1  CRC      CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF, MSB first, no final
 *                           xor; "123456789" gives 0x29B1) over off 0..LEN-3, i.e. SOF, counter,
 *                           LEN, id and payload; stored little-endian (low byte at LEN-2)
 *
 * Error frame: the logger's answer to a command it cannot carry out. id = command id | 0x80,
 * payload = one byte, the error code (W_DeviceComm_ErrorId: 1 password ... 10 not implemented),
 * so LEN is always 7:  FA cnt 07 (id|80) err crcLo crcHi.
 *
 * Transport (Tio, done by the Java message classes, not part of the frame): a frame travels in
 * blocks of [0x9A][block counter] + up to 118 frame bytes, cut into 20-byte packets, the last
 * one zero-padded. The framing checks below accept a buffer holding either a bare frame (buf[0]
 * == 0xFA) or a first block, still with its 2-byte 0x9A header (the frame then starts at 2);
 * a frame longer than one block must be given without the inner block headers.
 */
#ifndef NEMO_FRAME_H
#define NEMO_FRAME_H

#include <stddef.h>
#include <stdint.h>

#define NEMO_FRAME_SOF          0xFA
#define NEMO_BT_BLOCK_START     0x9A    /* Tio block header: 0x9A, block counter */
#define NEMO_BT_HEADER_SIZE     2

#define NEMO_OFF_SOF            0
#define NEMO_OFF_COUNTER        1
#define NEMO_OFF_LEN            2
#define NEMO_OFF_ID             3
#define NEMO_OFF_PAYLOAD        4

#define NEMO_FRAME_OVERHEAD     6       /* SOF, counter, LEN, id, CRC (2) */
#define NEMO_FRAME_MIN_LEN      NEMO_FRAME_OVERHEAD
#define NEMO_FRAME_MAX_LEN      255
#define NEMO_PAYLOAD_MAX        (NEMO_FRAME_MAX_LEN - NEMO_FRAME_OVERHEAD)

#define NEMO_COUNTER_MIN        1
#define NEMO_COUNTER_MAX        0x80

#define NEMO_ID_ERROR_FLAG      0x80
#define NEMO_ERROR_FRAME_LEN    (NEMO_FRAME_OVERHEAD + 1)

/* CRC-16/CCITT-FALSE over n bytes. */
static inline uint16_t nemo_crc16(const uint8_t *p, size_t n)
{
    uint16_t crc = 0xFFFF;
    while (n--) {
        crc ^= (uint16_t)(*p++) << 8;
        for (int i = 0; i < 8; i++)
            crc = (crc & 0x8000) ? (uint16_t)((crc << 1) ^ 0x1021) : (uint16_t)(crc << 1);
    }
    return crc;
}

/* W_CmId_t codes that travel in frames: 1..23 and 62..73 (72, NV_COMMANDLOST, is app-side only). */
static inline int nemo_cmd_known(unsigned id)
{
    return (id >= 1 && id <= 23) || (id >= 62 && id <= 73 && id != 72);
}

/* Offset of the frame in buf: 0 (bare frame), 2 (Tio block header first), -1 (neither). */
static inline int nemo_frame_offset(const uint8_t *buf, size_t n)
{
    if (buf == NULL || n < 1)
        return -1;
    if (buf[0] == NEMO_FRAME_SOF)
        return 0;
    if (buf[0] == NEMO_BT_BLOCK_START && n >= NEMO_BT_HEADER_SIZE)
        return NEMO_BT_HEADER_SIZE;
    return -1;
}

/* LEN of the frame in buf, or -1 when there is no SOF or LEN is out of range. */
static inline int nemo_frame_len(const uint8_t *buf, size_t n)
{
    int off = nemo_frame_offset(buf, n);
    if (off < 0 || n < (size_t)off + NEMO_OFF_LEN + 1 || buf[off + NEMO_OFF_SOF] != NEMO_FRAME_SOF)
        return -1;
    int len = buf[off + NEMO_OFF_LEN];
    return len < NEMO_FRAME_MIN_LEN ? -1 : len;
}

/* SOF, counter, LEN and id are consistent (the rest of the frame may not have arrived yet). */
static inline int nemo_frame_header_ok(const uint8_t *buf, size_t n)
{
    int len = nemo_frame_len(buf, n);
    int off = nemo_frame_offset(buf, n);
    if (len < 0 || n < (size_t)off + NEMO_OFF_PAYLOAD)
        return 0;
    unsigned cnt = buf[off + NEMO_OFF_COUNTER], id = buf[off + NEMO_OFF_ID];
    if (cnt < NEMO_COUNTER_MIN || cnt > NEMO_COUNTER_MAX)
        return 0;
    if (!nemo_cmd_known(id & ~NEMO_ID_ERROR_FLAG))
        return 0;
    return !(id & NEMO_ID_ERROR_FLAG) || len == NEMO_ERROR_FRAME_LEN;
}

/* The whole frame is in buf and its CRC matches. */
static inline int nemo_frame_crc_ok(const uint8_t *buf, size_t n)
{
    int len = nemo_frame_len(buf, n);
    int off = nemo_frame_offset(buf, n);
    if (len < 0 || n < (size_t)off + (size_t)len)
        return 0;
    const uint8_t *f = buf + off;
    uint16_t crc = (uint16_t)(f[len - 2] | (f[len - 1] << 8));
    return nemo_crc16(f, (size_t)len - 2) == crc;
}

/* The frame's id carries the error flag. */
static inline int nemo_frame_is_error(const uint8_t *buf, size_t n)
{
    return nemo_frame_header_ok(buf, n)
        && (buf[nemo_frame_offset(buf, n) + NEMO_OFF_ID] & NEMO_ID_ERROR_FLAG) != 0;
}

/*
 * Writes SOF, counter, LEN, id and CRC around the payload already placed at
 * f + NEMO_OFF_PAYLOAD (f holds at least payload_len + 6 bytes). Returns LEN, or -1 when the
 * payload is too long.
 */
static inline int nemo_frame_seal(uint8_t *f, unsigned counter, unsigned id, size_t payload_len)
{
    if (payload_len > NEMO_PAYLOAD_MAX)
        return -1;
    int len = (int)payload_len + NEMO_FRAME_OVERHEAD;
    f[NEMO_OFF_SOF] = NEMO_FRAME_SOF;
    f[NEMO_OFF_COUNTER] = (uint8_t)counter;
    f[NEMO_OFF_LEN] = (uint8_t)len;
    f[NEMO_OFF_ID] = (uint8_t)id;
    uint16_t crc = nemo_crc16(f, (size_t)len - 2);
    f[len - 2] = (uint8_t)(crc & 0xFF);
    f[len - 1] = (uint8_t)(crc >> 8);
    return len;
}

#endif
