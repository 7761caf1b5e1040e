/* Stand-in for the voice engine VoiceDLL (Windows native), loaded with Runtime.load from the
 * page's CommonDllDir. No audio is captured or played: it keeps a talking state, events and
 * volumes for VoiceConnector, and one playback and one capture device for the Wizard's tests,
 * whose progress runs to 100 over two seconds. */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <stdio.h>
#include <time.h>
#include <sys/time.h>

#define EVENT_TALK_STATE 1
#define EVENT_SIGNAL 2
#define EVENT_ABANDONED 128
#define TEST_MS 2000

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;
static int member_id = 0, talking = 0, pending = 0, cleared = 0;
static int in_volume = 100, out_volume = 100;
static int volumes[3] = {100, 100, 100}, device_ids[3] = {0, 0, 0}, vox = 0;
static long long test_start = -1;

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static void post(int event) {
    pthread_mutex_lock(&lock);
    pending |= event;
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
}

static int wait_event(int timeout_ms) {
    int event = 0;
    struct timespec until;
    long long end = now_ms() + timeout_ms;
    until.tv_sec = end / 1000;
    until.tv_nsec = (end % 1000) * 1000000;
    pthread_mutex_lock(&lock);
    while (!pending && !cleared) {
        if (timeout_ms < 0)
            pthread_cond_wait(&changed, &lock);
        else if (pthread_cond_timedwait(&changed, &lock, &until) != 0)
            break;
    }
    if (cleared)
        event = EVENT_ABANDONED;
    else if (pending & EVENT_SIGNAL)
        event = EVENT_SIGNAL;
    else if (pending & EVENT_TALK_STATE)
        event = EVENT_TALK_STATE;
    pending &= ~event;
    pthread_mutex_unlock(&lock);
    return event;
}

static void append(JNIEnv *env, jobject buffer, const char *text) {
    jclass cls = (*env)->GetObjectClass(env, buffer);
    jmethodID m = (*env)->GetMethodID(env, cls, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
    (*env)->CallObjectMethod(env, buffer, m, (*env)->NewStringUTF(env, text));
}

/* ---- VoiceConnector ---- */

#define VC(name) Java_com_zentefen_web002_win32Utils_VoiceConnector_##name

JNIEXPORT jint JNICALL VC(ntvCheckIEVersion)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL VC(ntvCheckSoundDevices)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL VC(ntvUseNetscapeProxy)(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT jint JNICALL VC(ntvInit)(JNIEnv *env, jobject self, jstring url, jstring channel, jint member,
                                   jint failTimeout, jint timerInterval, jint strictness) {
    pthread_mutex_lock(&lock);
    member_id = member;
    talking = 0;
    pending = 0;
    cleared = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL VC(ntvWaitForVoiceEvent)(JNIEnv *env, jobject self, jint timeout) { return wait_event(timeout); }

JNIEXPORT jint JNICALL VC(ntvSignal)(JNIEnv *env, jobject self) {
    post(EVENT_SIGNAL);
    return 0;
}

JNIEXPORT jint JNICALL VC(ntvStartTalking)(JNIEnv *env, jobject self) {
    talking = 1;
    post(EVENT_TALK_STATE);
    return 0;
}

JNIEXPORT jint JNICALL VC(ntvStopTalking)(JNIEnv *env, jobject self) {
    talking = 0;
    post(EVENT_TALK_STATE);
    return 0;
}

/* The members talking now: this member's id while it talks, each id ended by \x02. */
JNIEXPORT jint JNICALL VC(ntvGetTalkingList)(JNIEnv *env, jobject self, jobject buffer) {
    char text[32];
    if (talking) {
        snprintf(text, sizeof text, "%d\002", member_id);
        append(env, buffer, text);
    }
    return 0;
}

JNIEXPORT jint JNICALL VC(ntvSetInVolume)(JNIEnv *env, jobject self, jint volume) { in_volume = volume; return 0; }
JNIEXPORT jint JNICALL VC(ntvSetOutVolume)(JNIEnv *env, jobject self, jint volume) { out_volume = volume; return 0; }
JNIEXPORT jint JNICALL VC(ntvGetOutVolume)(JNIEnv *env, jobject self) { return out_volume; }

JNIEXPORT jint JNICALL VC(ntvClear)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    cleared = 1;
    talking = 0;
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
    return 0;
}

/* ---- Wizard ---- */

#define WZ(name) Java_com_zentefen_web002_WebUpdate_Wizard_##name

JNIEXPORT jint JNICALL WZ(ntvWaitForVoiceEvent)(JNIEnv *env, jclass cls, jint timeout) { return wait_event(timeout); }
JNIEXPORT jint JNICALL WZ(ntvInit)(JNIEnv *env, jclass cls, jstring resPath) { return 0; }
JNIEXPORT jint JNICALL WZ(ntvSaveParameters)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL WZ(ntvUseNetscapeProxy)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL WZ(ntvGetStopStatus)(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jint JNICALL WZ(ntvGetProgress)(JNIEnv *env, jclass cls) {
    long long elapsed;
    if (test_start < 0)
        return 0;
    elapsed = now_ms() - test_start;
    return elapsed >= TEST_MS ? 100 : (jint) (elapsed * 100 / TEST_MS);
}

JNIEXPORT jint JNICALL WZ(ntvStartTest)(JNIEnv *env, jclass cls, jint test, jint idx, jstring file) {
    test_start = now_ms();
    return 0;
}

JNIEXPORT jint JNICALL WZ(ntvStopTest)(JNIEnv *env, jclass cls, jint test, jint idx) {
    test_start = -1;
    return 0;
}

/* While a test runs the level swings with the clock; otherwise it is silent. */
JNIEXPORT jint JNICALL WZ(ntvGetLevel)(JNIEnv *env, jclass cls, jint dir) {
    return test_start < 0 ? 0 : (jint) ((now_ms() / 100) % 100);
}

JNIEXPORT jint JNICALL WZ(ntvGetNumDevices)(JNIEnv *env, jclass cls, jint dir) { return dir == 0 ? 0 : 1; }

JNIEXPORT jint JNICALL WZ(ntvGetDeviceName)(JNIEnv *env, jclass cls, jint dir, jint id, jobject name) {
    append(env, name, dir == 1 ? "Stand-in capture device" : "Stand-in playback device");
    return 0;
}

JNIEXPORT jint JNICALL WZ(ntvGetDeviceId)(JNIEnv *env, jclass cls, jint dir) { return device_ids[dir % 3]; }
JNIEXPORT jint JNICALL WZ(ntvSetDeviceId)(JNIEnv *env, jclass cls, jint dir, jint id) { device_ids[dir % 3] = id; return 0; }
JNIEXPORT jint JNICALL WZ(ntvSetVolume)(JNIEnv *env, jclass cls, jint player, jint volume) { volumes[player % 3] = volume; return 0; }
JNIEXPORT jint JNICALL WZ(ntvGetVolume)(JNIEnv *env, jclass cls, jint player) { return volumes[player % 3]; }
JNIEXPORT jint JNICALL WZ(ntvSetVox)(JNIEnv *env, jclass cls, jint value) { vox = value; return 0; }
JNIEXPORT jint JNICALL WZ(ntvGetVox)(JNIEnv *env, jclass cls) { return vox; }
