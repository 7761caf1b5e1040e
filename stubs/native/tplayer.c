/* Stand-in for the viewer's player library TPlayer310000 (used by TDllPlayer for screen-recording
 * segments), loaded with System.loadLibrary. Nothing is shown: it opens a URL, is brought to the
 * front, and plays it like a clock, reporting each step through TDllPlayer.DebugOut. */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/time.h>

#define TP(name) Java_com_zentefen_web002_WebUpdate_TDllPlayer_##name

static char url[2048];
static long long started = -1;
static int initialized = 0;

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static void report(JNIEnv *env, jobject self, const char *text) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, "DebugOut", "(ILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, self, m, 1, (*env)->NewStringUTF(env, text));
}

JNIEXPORT jint JNICALL TP(ntvGetDLLVersion)(JNIEnv *env, jobject self) { return 10000; }

JNIEXPORT jboolean JNICALL TP(ntvTInitialize)(JNIEnv *env, jobject self, jstring build, jint level, jboolean https) {
    initialized = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL TP(ntvTUninitialize)(JNIEnv *env, jobject self) {
    initialized = 0;
    started = -1;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL TP(ntvOpenURL)(JNIEnv *env, jobject self, jstring jurl, jboolean goBack) {
    char text[2100];
    const char *s = (*env)->GetStringUTFChars(env, jurl, NULL);
    strncpy(url, s, sizeof url - 1);
    (*env)->ReleaseStringUTFChars(env, jurl, s);
    started = now_ms();
    snprintf(text, sizeof text, "TPlayer stand-in: playing %s", url);
    report(env, self, text);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL TP(ntvBringToFront)(JNIEnv *env, jobject self) {
    char text[2100];
    if (started < 0)
        return JNI_FALSE;
    snprintf(text, sizeof text, "TPlayer stand-in: in front, %s at %lld ms", url, now_ms() - started);
    report(env, self, text);
    return JNI_TRUE;
}
