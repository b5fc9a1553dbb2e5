/* A stand-in for the app's native library "native-lib", written from this project's callers:
 * com.lannedor.mbank.util.PasswordUtil.getPasswordKey/getPasswordKey2/getMd5 and
 * com.lannedor.mbank.network.BaseModel.BaseRequest.getAPIKey. Key values come from keys.h,
 * which build.sh generates from keys.properties. MD5 follows RFC 1321. */
#include <jni.h>
#include <stdint.h>
#include <string.h>
#include "keys.h"

typedef struct { uint32_t s[4]; uint64_t len; unsigned char buf[64]; } md5_ctx;

static const uint32_t K[64] = {
    0xd76aa478,0xe8c7b756,0x242070db,0xc1bdceee,0xf57c0faf,0x4787c62a,0xa8304613,0xfd469501,
    0x698098d8,0x8b44f7af,0xffff5bb1,0x895cd7be,0x6b901122,0xfd987193,0xa679438e,0x49b40821,
    0xf61e2562,0xc040b340,0x265e5a51,0xe9b6c7aa,0xd62f105d,0x02441453,0xd8a1e681,0xe7d3fbc8,
    0x21e1cde6,0xc33707d6,0xf4d50d87,0x455a14ed,0xa9e3e905,0xfcefa3f8,0x676f02d9,0x8d2a4c8a,
    0xfffa3942,0x8771f681,0x6d9d6122,0xfde5380c,0xa4beea44,0x4bdecfa9,0xf6bb4b60,0xbebfbc70,
    0x289b7ec6,0xeaa127fa,0xd4ef3085,0x04881d05,0xd9d4d039,0xe6db99e5,0x1fa27cf8,0xc4ac5665,
    0xf4292244,0x432aff97,0xab9423a7,0xfc93a039,0x655b59c3,0x8f0ccc92,0xffeff47d,0x85845dd1,
    0x6fa87e4f,0xfe2ce6e0,0xa3014314,0x4e0811a1,0xf7537e82,0xbd3af235,0x2ad7d2bb,0xeb86d391};
static const int R[64] = {
    7,12,17,22,7,12,17,22,7,12,17,22,7,12,17,22, 5,9,14,20,5,9,14,20,5,9,14,20,5,9,14,20,
    4,11,16,23,4,11,16,23,4,11,16,23,4,11,16,23, 6,10,15,21,6,10,15,21,6,10,15,21,6,10,15,21};

static void md5_block(md5_ctx *c, const unsigned char *p) {
    uint32_t m[16], a = c->s[0], b = c->s[1], cc = c->s[2], d = c->s[3];
    for (int i = 0; i < 16; i++)
        m[i] = p[i*4] | (p[i*4+1] << 8) | (p[i*4+2] << 16) | ((uint32_t)p[i*4+3] << 24);
    for (int i = 0; i < 64; i++) {
        uint32_t f; int g;
        if (i < 16)      { f = (b & cc) | (~b & d); g = i; }
        else if (i < 32) { f = (d & b) | (~d & cc); g = (5*i + 1) % 16; }
        else if (i < 48) { f = b ^ cc ^ d;          g = (3*i + 5) % 16; }
        else             { f = cc ^ (b | ~d);       g = (7*i) % 16; }
        uint32_t t = d; d = cc; cc = b;
        uint32_t x = a + f + K[i] + m[g];
        b = b + ((x << R[i]) | (x >> (32 - R[i])));
        a = t;
    }
    c->s[0] += a; c->s[1] += b; c->s[2] += cc; c->s[3] += d;
}

static void md5_update(md5_ctx *c, const unsigned char *p, size_t n) {
    size_t used = c->len % 64;
    c->len += n;
    while (n > 0) {
        size_t k = 64 - used < n ? 64 - used : n;
        memcpy(c->buf + used, p, k); used += k; p += k; n -= k;
        if (used == 64) { md5_block(c, c->buf); used = 0; }
    }
}

static void md5(const unsigned char *p, size_t n, unsigned char out[16]) {
    md5_ctx c = {{0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476}, 0, {0}};
    md5_update(&c, p, n);
    uint64_t bits = c.len * 8;
    unsigned char pad[72] = {0x80};
    size_t padlen = (c.len % 64 < 56) ? 56 - c.len % 64 : 120 - c.len % 64;
    for (int i = 0; i < 8; i++) pad[padlen + i] = (unsigned char)(bits >> (8 * i));
    md5_update(&c, pad, padlen + 8);
    for (int i = 0; i < 16; i++) out[i] = (unsigned char)(c.s[i / 4] >> (8 * (i % 4)));
}

JNIEXPORT jstring JNICALL
Java_com_lannedor_mbank_util_PasswordUtil_getPasswordKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, PASSWORD_KEY);
}

JNIEXPORT jstring JNICALL
Java_com_lannedor_mbank_util_PasswordUtil_getPasswordKey2(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, PASSWORD_KEY2);
}

/* Lower-case hex MD5 of the string's UTF-8 bytes. */
JNIEXPORT jstring JNICALL
Java_com_lannedor_mbank_util_PasswordUtil_getMd5(JNIEnv *env, jclass cls, jstring input) {
    static const char hex[] = "0123456789abcdef";
    unsigned char digest[16];
    char text[33];
    jbyteArray bytes = NULL;
    if (input != NULL) {
        jclass sc = (*env)->FindClass(env, "java/lang/String");
        jmethodID gb = (*env)->GetMethodID(env, sc, "getBytes", "(Ljava/lang/String;)[B");
        bytes = (jbyteArray)(*env)->CallObjectMethod(env, input, gb, (*env)->NewStringUTF(env, "UTF-8"));
        if ((*env)->ExceptionCheck(env)) return NULL;
    }
    jsize n = bytes ? (*env)->GetArrayLength(env, bytes) : 0;
    jbyte *p = bytes ? (*env)->GetByteArrayElements(env, bytes, NULL) : NULL;
    md5((const unsigned char *)p, (size_t)n, digest);
    if (p) (*env)->ReleaseByteArrayElements(env, bytes, p, JNI_ABORT);
    for (int i = 0; i < 16; i++) { text[2*i] = hex[digest[i] >> 4]; text[2*i+1] = hex[digest[i] & 15]; }
    text[32] = 0;
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL
Java_com_lannedor_mbank_network_BaseModel_BaseRequest_getAPIKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, API_KEY);
}
