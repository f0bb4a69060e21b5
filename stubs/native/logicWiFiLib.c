/*
 * Stand-in for liblogicWiFiLib.so, the camera SDK's native library behind com.zenvevan.lgwifilib.LogicWiFi
 * (not served by any package registry). It holds just the natives the app calls. The camera is a device:
 * StartPlay connects nowhere and StopPlay has nothing to stop. The app's own recording is real: StartAppRecord opens
 * the file at the path given, RecSpsPps and RecH26 append the bytes given, StopRecord closes it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <time.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *record_file = NULL;
static long long record_start_ms = 0;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static int append(JNIEnv *env, jbyteArray data) {
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int ok = fwrite(bytes, 1, len, record_file) == (size_t) len;
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_zenvevan_lgwifilib_LogicWiFi_InitLogicWiFi(JNIEnv *env, jobject self, jint delay, jintArray brands) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_zenvevan_lgwifilib_LogicWiFi_SetSelfId(JNIEnv *env, jobject self, jbyte id) {
}

JNIEXPORT jstring JNICALL Java_com_zenvevan_lgwifilib_LogicWiFi_LibVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "stand-in");
}

JNIEXPORT void JNICALL Java_com_zenvevan_lgwifilib_LogicWiFi_StartPlay(JNIEnv *env, jobject self, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_zenvevan_lgwifilib_LogicWiFi_StopPlay(JNIEnv *env, jobject self) {
}

JNIEXPORT jlong JNICALL Java_com_zenvevan_lgwifilib_LogicWiFi_RecordTimes(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    jlong ms = record_file ? now_ms() - record_start_ms : 0;
    pthread_mutex_unlock(&lock);
    return ms;
}

JNIEXPORT jint JNICALL Java_com_zenvevan_lgwifilib_LogicWiFi_StartAppRecord(JNIEnv *env, jobject self, jint width, jint height,
                                                                          jboolean withAudio, jstring path) {
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&lock);
    if (record_file) fclose(record_file);
    record_file = fopen(file, "wb");
    record_start_ms = now_ms();
    jint ret = record_file ? 0 : -1;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, path, file);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_zenvevan_lgwifilib_LogicWiFi_RecSpsPps(JNIEnv *env, jobject self, jbyteArray sps, jbyteArray pps) {
    pthread_mutex_lock(&lock);
    jint ret = record_file ? append(env, sps) | append(env, pps) : -1;
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_zenvevan_lgwifilib_LogicWiFi_RecH26(JNIEnv *env, jobject self, jbyteArray data, jlong pts, jint frameType) {
    pthread_mutex_lock(&lock);
    jint ret = record_file ? append(env, data) : -1;
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_zenvevan_lgwifilib_LogicWiFi_GetAVRecModel(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    jint model = record_file ? 1 : 0;
    pthread_mutex_unlock(&lock);
    return model;
}

JNIEXPORT jint JNICALL Java_com_zenvevan_lgwifilib_LogicWiFi_StopRecord(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    jint ret = record_file ? fclose(record_file) : -1;
    record_file = NULL;
    pthread_mutex_unlock(&lock);
    return ret;
}
