/*
 * Stand-in for the device's MAGT native library (libmagt): the natives of MAGTService and
 * NativeLib. Thread and process ids come from the system, the debug mode from the MAGT_DEBUG_MODE
 * environment setting, and the license data is derived from the digest the client passes.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdlib.h>
#include <sys/syscall.h>
#include <unistd.h>

static int feature_type;
static int feature_inst;

JNIEXPORT jint JNICALL Java_com_mediatek_magt_MAGTService_getThreadId(JNIEnv *env, jclass clazz) {
    return (jint) syscall(SYS_gettid);
}

JNIEXPORT jint JNICALL Java_com_mediatek_magt_MAGTService_getProcessId(JNIEnv *env, jclass clazz) {
    return (jint) getpid();
}

JNIEXPORT jint JNICALL Java_com_mediatek_magt_MAGTService_nativeGetDebugMode(JNIEnv *env, jclass clazz) {
    const char *mode = getenv("MAGT_DEBUG_MODE");
    return mode == NULL ? 0 : atoi(mode);
}

JNIEXPORT void JNICALL Java_com_mediatek_magt_MAGTService_updateFeatureCode(JNIEnv *env, jclass clazz, jint type, jint fi) {
    feature_type = type;
    feature_inst = fi;
}

/*
 * 20 bytes: the 16-byte digest, then a 4-byte big-endian check word: a 31-based hash of the
 * digest plus the client's pid and render thread id.
 */
JNIEXPORT jbyteArray JNICALL Java_com_mediatek_magt_NativeLib_loadMAGTNativeLicData(JNIEnv *env, jclass clazz, jobject cache, jbyteArray digest) {
    jsize length = digest == NULL ? 0 : (*env)->GetArrayLength(env, digest);
    jbyte out[20] = {0};
    unsigned int check = 0;
    if (length > 16) {
        length = 16;
    }
    if (length > 0) {
        (*env)->GetByteArrayRegion(env, digest, 0, length, out);
    }
    for (int i = 0; i < 16; i++) {
        check = check * 31 + (unsigned char) out[i];
    }
    jclass init = (*env)->GetObjectClass(env, cache);
    check += (unsigned int) (*env)->GetIntField(env, cache, (*env)->GetFieldID(env, init, "pid", "I"));
    check += (unsigned int) (*env)->GetIntField(env, cache, (*env)->GetFieldID(env, init, "render_tid", "I"));
    for (int i = 0; i < 4; i++) {
        out[16 + i] = (jbyte) (check >> (24 - 8 * i));
    }
    jbyteArray result = (*env)->NewByteArray(env, 20);
    (*env)->SetByteArrayRegion(env, result, 0, 20, out);
    return result;
}
