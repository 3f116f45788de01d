/*
 * Stand-in for the native audio decoder library (libAudioDecoder), which can't be had here.
 *
 * It implements only the JNI functions that the Java layer calls, and does the plain work behind
 * them: it holds the objects behind the SWIG proxies' pointers (byte vectors, params objects with
 * their kind, so that a Cast to another kind answers 0, configuration maps), keeps the decoder's
 * state and its listeners and calls their Java side through the SwigDirector_* methods, and runs
 * the message bus (Messenger.sendMessage hands each message to Messenger.receiveThriftMessage).
 * It records no audio and decodes none: nothing here invents a detection. What it is told
 * (configuration, device id, token, network information, data requests) it reports as a Debug
 * LogSignal on the message bus, as a decoder logs.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI(ret, cls, name) JNIEXPORT ret JNICALL Java_com_alreza_##cls##_##name
#define PTR(p) ((jlong)(intptr_t)(p))
#define OBJ(type, p) ((type *)(intptr_t)(p))

/* ---- objects behind the proxies ---- */

enum Kind { THRIFT = 1, GENERIC, TOKEN, CHECKED, DICTIONARY, IDLE_STATUS };

typedef struct { jsize size; jbyte *bytes; } ByteVec;
/* Header of every params object; the upcast to the base class is the same address. */
typedef struct { int kind; char *description; } Params;
typedef struct { Params base; int msgType; ByteVec data; } ThriftParams;
typedef struct { Params base; char *tokenId; int state; } TokenParams;
typedef struct { Params base; int count; char **paths; } CheckedParams;
typedef struct { char *message; } FailureParams;
typedef struct { int count; char **keys; char **values; } ConfigMap;
typedef struct { jobject self; jboolean weak; } Listener;

#define MAX_LISTENERS 32
static struct {
    int listening, idle, failed, deviceId;
    char *token;
    ConfigMap config;
    Listener *listeners[MAX_LISTENERS];
    int listenerCount;
} decoder = { .idle = 1 };
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static char *copy_string(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static Params *new_params(size_t size, int kind, const char *description) {
    Params *p = calloc(1, size);
    p->kind = kind;
    p->description = strdup(description);
    return p;
}

static void delete_params(jlong ptr) {
    Params *p = OBJ(Params, ptr);
    if (p == NULL) return;
    if (p->kind == THRIFT) free(((ThriftParams *)p)->data.bytes);
    if (p->kind == TOKEN) free(((TokenParams *)p)->tokenId);
    if (p->kind == CHECKED) {
        CheckedParams *c = (CheckedParams *)p;
        for (int i = 0; i < c->count; i++) free(c->paths[i]);
        free(c->paths);
    }
    free(p->description);
    free(p);
}

static jlong cast(jlong ptr, int kind) {
    return (ptr != 0 && OBJ(Params, ptr)->kind == kind) ? ptr : 0;
}

static jstring description(JNIEnv *env, jlong ptr) {
    return (*env)->NewStringUTF(env, OBJ(Params, ptr)->description);
}

/* ---- the message bus ---- */

static jobject messenger;
static jmethodID receiveThriftMessage, getTypeAsInt, getBytes, newThriftParams;
static jclass thriftParamsClass;

static void deliver(JNIEnv *env, int type, const jbyte *bytes, jsize length) {
    if (messenger == NULL) return;
    jbyteArray data = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, data, 0, length, bytes);
    jobject params = (*env)->NewObject(env, thriftParamsClass, newThriftParams, type, data);
    if (params != NULL) (*env)->CallVoidMethod(env, messenger, receiveThriftMessage, params);
}

static int put_field(jbyte *out, int n, int type, int id) {
    out[n++] = (jbyte)type;
    out[n++] = (jbyte)(id >> 8);
    out[n++] = (jbyte)id;
    return n;
}

static int put_i32(jbyte *out, int n, int value) {
    for (int shift = 24; shift >= 0; shift -= 8) out[n++] = (jbyte)(value >> shift);
    return n;
}

static int put_string_field(jbyte *out, int n, int id, const char *s) {
    int length = (int)strlen(s);
    n = put_i32(out, put_field(out, n, 11, id), length);
    memcpy(out + n, s, length);
    return n + length;
}

/* A LogSignal (message type 8) of type Debug from the decoder, in Thrift's binary protocol. */
static void decoder_log(JNIEnv *env, const char *format, ...) {
    char message[400];
    jbyte out[512];
    va_list args;
    va_start(args, format);
    vsnprintf(message, sizeof message, format, args);
    va_end(args);
    int n = put_i32(out, put_field(out, 0, 8, 1), 0);
    n = put_string_field(out, n, 2, message);
    n = put_string_field(out, n, 3, "AudioDecoder");
    out[n++] = 0;
    deliver(env, 8, out, n);
}

JNI(void, messaging_Messenger, runInCpp)(JNIEnv *env, jclass cls, jobject jmessenger) {
    jclass messengerClass = (*env)->GetObjectClass(env, jmessenger);
    receiveThriftMessage = (*env)->GetMethodID(env, messengerClass, "receiveThriftMessage", "(Lcom/alreza/ISThriftParams;)V");
    jclass paramsClass = (*env)->FindClass(env, "com/alreza/ISThriftParams");
    thriftParamsClass = (*env)->NewGlobalRef(env, paramsClass);
    newThriftParams = (*env)->GetMethodID(env, paramsClass, "<init>", "(I[B)V");
    getTypeAsInt = (*env)->GetMethodID(env, paramsClass, "getTypeAsInt", "()I");
    getBytes = (*env)->GetMethodID(env, paramsClass, "getBytes", "()[B");
    messenger = (*env)->NewGlobalRef(env, jmessenger);
}

/* Messages pass the bus as their type and bytes, as they would through C++. */
JNI(void, messaging_Messenger, sendMessage)(JNIEnv *env, jclass cls, jobject params) {
    if (messenger == NULL || params == NULL) return;
    jint type = (*env)->CallIntMethod(env, params, getTypeAsInt);
    jbyteArray data = (*env)->CallObjectMethod(env, params, getBytes);
    if (data == NULL) return;
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    deliver(env, type, bytes, length);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

/* ---- listeners ---- */

static jclass listenerJNI;
static jmethodID onResetComplete, onStartIdle, onStartListening, onFailed;

JNI(void, NativeAudioDecoderListenerJNI, swig_1module_1init)(JNIEnv *env, jclass cls) {
    listenerJNI = (*env)->NewGlobalRef(env, cls);
    onResetComplete = (*env)->GetStaticMethodID(env, cls, "SwigDirector_IAudioDecoderListener_onResetComplete", "(Lcom/alreza/IAudioDecoderListener;)V");
    onStartIdle = (*env)->GetStaticMethodID(env, cls, "SwigDirector_IAudioDecoderListener_onStartIdle", "(Lcom/alreza/IAudioDecoderListener;)V");
    onStartListening = (*env)->GetStaticMethodID(env, cls, "SwigDirector_IAudioDecoderListener_onStartListening", "(Lcom/alreza/IAudioDecoderListener;)V");
    onFailed = (*env)->GetStaticMethodID(env, cls, "SwigDirector_IAudioDecoderListener_onFailed", "(Lcom/alreza/IAudioDecoderListener;J)V");
}

JNI(jlong, NativeAudioDecoderListenerJNI, new_1IAudioDecoderListener)(JNIEnv *env, jclass cls) {
    return PTR(calloc(1, sizeof(Listener)));
}

JNI(void, NativeAudioDecoderListenerJNI, IAudioDecoderListener_1director_1connect)(JNIEnv *env, jclass cls, jobject self, jlong ptr, jboolean memOwn, jboolean weak) {
    Listener *l = OBJ(Listener, ptr);
    l->weak = weak;
    l->self = weak ? (*env)->NewWeakGlobalRef(env, self) : (*env)->NewGlobalRef(env, self);
}

static void unregister_listener(jlong ptr) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < decoder.listenerCount; i++) {
        if (decoder.listeners[i] == OBJ(Listener, ptr)) {
            decoder.listeners[i] = decoder.listeners[--decoder.listenerCount];
            break;
        }
    }
    pthread_mutex_unlock(&lock);
}

JNI(void, NativeAudioDecoderListenerJNI, delete_1IAudioDecoderListener)(JNIEnv *env, jclass cls, jlong ptr) {
    Listener *l = OBJ(Listener, ptr);
    unregister_listener(ptr);
    if (l->self != NULL) {
        if (l->weak) (*env)->DeleteWeakGlobalRef(env, l->self);
        else (*env)->DeleteGlobalRef(env, l->self);
    }
    free(l);
}

/* Calls one director method on every registered listener, on the caller's thread. */
static void notify(JNIEnv *env, jmethodID method, jlong arg, int withArg) {
    Listener *listeners[MAX_LISTENERS];
    pthread_mutex_lock(&lock);
    int count = decoder.listenerCount;
    memcpy(listeners, decoder.listeners, count * sizeof(Listener *));
    pthread_mutex_unlock(&lock);
    for (int i = 0; i < count && !(*env)->ExceptionCheck(env); i++) {
        jobject self = (*env)->NewLocalRef(env, listeners[i]->self);
        if (self == NULL) continue;
        if (withArg) (*env)->CallStaticVoidMethod(env, listenerJNI, method, self, arg);
        else (*env)->CallStaticVoidMethod(env, listenerJNI, method, self);
        (*env)->DeleteLocalRef(env, self);
    }
}

/* ---- the decoder ---- */

JNI(jlong, NativeAudioDecoderJNI, AudioDecoder_1getInstance)(JNIEnv *env, jclass cls) {
    return PTR(&decoder);
}

JNI(void, NativeAudioDecoderJNI, AudioDecoder_1registerDecoderListener)(JNIEnv *env, jclass cls, jlong d, jobject jd, jlong ptr, jobject jl) {
    pthread_mutex_lock(&lock);
    int known = 0;
    for (int i = 0; i < decoder.listenerCount; i++) known |= decoder.listeners[i] == OBJ(Listener, ptr);
    if (!known && decoder.listenerCount < MAX_LISTENERS) decoder.listeners[decoder.listenerCount++] = OBJ(Listener, ptr);
    pthread_mutex_unlock(&lock);
}

JNI(void, NativeAudioDecoderJNI, AudioDecoder_1unRegisterDecoderListener)(JNIEnv *env, jclass cls, jlong d, jobject jd, jlong ptr, jobject jl) {
    unregister_listener(ptr);
}

JNI(jboolean, NativeAudioDecoderJNI, AudioDecoder_1isListening)(JNIEnv *env, jclass cls, jlong d, jobject jd) {
    return (jboolean)decoder.listening;
}

JNI(jboolean, NativeAudioDecoderJNI, AudioDecoder_1isIdle)(JNIEnv *env, jclass cls, jlong d, jobject jd) {
    return (jboolean)decoder.idle;
}

JNI(jboolean, NativeAudioDecoderJNI, AudioDecoder_1hasFailed)(JNIEnv *env, jclass cls, jlong d, jobject jd) {
    return (jboolean)decoder.failed;
}

JNI(void, NativeAudioDecoderJNI, AudioDecoder_1startDecoding_1_1SWIG_10)(JNIEnv *env, jclass cls, jlong d, jobject jd) {
    decoder.listening = 1;
    decoder.idle = 0;
    decoder.failed = 0;
    notify(env, onStartListening, 0, 0);
}

JNI(void, NativeAudioDecoderJNI, AudioDecoder_1stopDecoding)(JNIEnv *env, jclass cls, jlong d, jobject jd) {
    decoder.listening = 0;
    decoder.idle = 1;
    notify(env, onStartIdle, 0, 0);
}

JNI(void, NativeAudioDecoderJNI, AudioDecoder_1reset)(JNIEnv *env, jclass cls, jlong d, jobject jd) {
    decoder.listening = 0;
    decoder.idle = 1;
    decoder.failed = 0;
    notify(env, onResetComplete, 0, 0);
}

/* The listeners may read the failure after this call returns, so they get a copy of their own. */
JNI(void, NativeAudioDecoderJNI, AudioDecoder_1onFailed)(JNIEnv *env, jclass cls, jlong d, jobject jd, jlong ptr, jobject jp) {
    FailureParams *copy = calloc(1, sizeof(FailureParams));
    copy->message = strdup(OBJ(FailureParams, ptr)->message);
    decoder.listening = 0;
    decoder.failed = 1;
    notify(env, onFailed, PTR(copy), 1);
}

JNI(void, NativeAudioDecoderJNI, AudioDecoder_1configure)(JNIEnv *env, jclass cls, jlong d, jobject jd, jlong ptr, jobject jm) {
    ConfigMap *m = OBJ(ConfigMap, ptr);
    ConfigMap *config = &decoder.config;
    for (int i = 0; i < m->count; i++) {
        int j = 0;
        while (j < config->count && strcmp(config->keys[j], m->keys[i]) != 0) j++;
        if (j == config->count) {
            config->keys = realloc(config->keys, (j + 1) * sizeof(char *));
            config->values = realloc(config->values, (j + 1) * sizeof(char *));
            config->keys[j] = strdup(m->keys[i]);
            config->values[j] = NULL;
            config->count++;
        }
        free(config->values[j]);
        config->values[j] = strdup(m->values[i]);
        decoder_log(env, "Configured %s = %s", m->keys[i], m->values[i]);
    }
}

JNI(void, NativeAudioDecoderJNI, AudioDecoder_1setDeviceId)(JNIEnv *env, jclass cls, jlong d, jobject jd, jint deviceId) {
    decoder.deviceId = deviceId;
    decoder_log(env, "Device id set to %d", deviceId);
}

JNI(void, NativeAudioDecoderJNI, AudioDecoder_1setToken)(JNIEnv *env, jclass cls, jlong d, jobject jd, jstring token) {
    free(decoder.token);
    decoder.token = copy_string(env, token);
    decoder_log(env, "Token set");
}

JNI(void, NativeAudioDecoderJNI, AudioDecoder_1updateGSMInfo)(JNIEnv *env, jclass cls, jlong d, jobject jd, jlong ptr, jobject ji) {
    decoder_log(env, "GSM information updated");
}

JNI(void, NativeAudioDecoderJNI, AudioDecoder_1updateGPSInfo)(JNIEnv *env, jclass cls, jlong d, jobject jd, jlong ptr, jobject ji) {
    decoder_log(env, "GPS information updated");
}

JNI(void, NativeAudioDecoderJNI, AudioDecoder_1prepareData)(JNIEnv *env, jclass cls, jlong d, jobject jd) {
    decoder_log(env, "Preparing data");
}

JNI(void, NativeAudioDecoderJNI, AudioDecoder_1onNTPRequired)(JNIEnv *env, jclass cls, jlong d, jobject jd) {
    decoder_log(env, "Network time update requested");
}

/* ---- params ---- */

/* What every params proxy has: the upcast to its base (the same address), delete and Cast. */
#define PARAMS_FUNCTIONS(JNICLASS, NAME, KIND) \
    JNI(jlong, JNICLASS, NAME##_1SWIGUpcast)(JNIEnv *env, jclass cls, jlong ptr) { return ptr; } \
    JNI(void, JNICLASS, delete_1##NAME)(JNIEnv *env, jclass cls, jlong ptr) { delete_params(ptr); } \
    JNI(jlong, JNICLASS, NAME##_1Cast)(JNIEnv *env, jclass cls, jlong ptr, jobject jp) { return cast(ptr, KIND); }

PARAMS_FUNCTIONS(NativeThriftParamsJNI, ThriftParamsNative, THRIFT)
PARAMS_FUNCTIONS(NativeGenericProcessorEventParamsJNI, GenericProcessorEventParamsNative, GENERIC)
PARAMS_FUNCTIONS(NativeTokenEventParamsJNI, TokenEventParamsNative, TOKEN)
PARAMS_FUNCTIONS(NativeCheckedFilePreparedEventParamsJNI, CheckedFilePreparedEventParamsNative, CHECKED)
PARAMS_FUNCTIONS(NativeDictionaryEventParamsJNI, DictionaryEventParamsNative, DICTIONARY)
PARAMS_FUNCTIONS(NativeAudioProcessorIdleStatusParamsJNI, AudioProcessorIdleStatusParamsNative, IDLE_STATUS)

JNI(jstring, NativeProcessorEventParamsJNI, IProcessorEventParamsNative_1GetParamsDescription)(JNIEnv *env, jclass cls, jlong ptr, jobject jp) {
    return description(env, ptr);
}

JNI(jlong, NativeThriftParamsJNI, new_1ThriftParamsNative_1_1SWIG_10)(JNIEnv *env, jclass cls) {
    return PTR(new_params(sizeof(ThriftParams), THRIFT, "Thrift message"));
}

JNI(jstring, NativeThriftParamsJNI, ThriftParamsNative_1GetParamsDescription)(JNIEnv *env, jclass cls, jlong ptr, jobject jp) {
    return description(env, ptr);
}

JNI(void, NativeThriftParamsJNI, ThriftParamsNative_1mMsgType_1set)(JNIEnv *env, jclass cls, jlong ptr, jobject jp, jint type) {
    OBJ(ThriftParams, ptr)->msgType = type;
}

JNI(jint, NativeThriftParamsJNI, ThriftParamsNative_1mMsgType_1get)(JNIEnv *env, jclass cls, jlong ptr, jobject jp) {
    return OBJ(ThriftParams, ptr)->msgType;
}

/* The member is a vector held by value: setting it copies the bytes. */
JNI(void, NativeThriftParamsJNI, ThriftParamsNative_1mData_1set)(JNIEnv *env, jclass cls, jlong ptr, jobject jp, jlong vec, jobject jv) {
    ByteVec *data = &OBJ(ThriftParams, ptr)->data;
    ByteVec *from = OBJ(ByteVec, vec);
    free(data->bytes);
    data->size = from->size;
    data->bytes = malloc(from->size + 1);
    memcpy(data->bytes, from->bytes, from->size);
}

JNI(jlong, NativeThriftParamsJNI, ThriftParamsNative_1mData_1get)(JNIEnv *env, jclass cls, jlong ptr, jobject jp) {
    return PTR(&OBJ(ThriftParams, ptr)->data);
}

JNI(jlong, NativeByteVecJNI, new_1ByteVec)(JNIEnv *env, jclass cls, jlong size) {
    ByteVec *v = calloc(1, sizeof(ByteVec));
    v->size = (jsize)size;
    v->bytes = calloc(size + 1, 1);
    return PTR(v);
}

JNI(void, NativeByteVecJNI, delete_1ByteVec)(JNIEnv *env, jclass cls, jlong ptr) {
    free(OBJ(ByteVec, ptr)->bytes);
    free(OBJ(ByteVec, ptr));
}

JNI(jlong, NativeByteVecJNI, ByteVec_1size)(JNIEnv *env, jclass cls, jlong ptr, jobject jv) {
    return OBJ(ByteVec, ptr)->size;
}

static int in_range(JNIEnv *env, jlong ptr, jint i) {
    if (i >= 0 && i < OBJ(ByteVec, ptr)->size) return 1;
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IndexOutOfBoundsException"), "vector index out of range");
    return 0;
}

JNI(jbyte, NativeByteVecJNI, ByteVec_1get)(JNIEnv *env, jclass cls, jlong ptr, jobject jv, jint i) {
    return in_range(env, ptr, i) ? OBJ(ByteVec, ptr)->bytes[i] : 0;
}

JNI(void, NativeByteVecJNI, ByteVec_1set)(JNIEnv *env, jclass cls, jlong ptr, jobject jv, jint i, jbyte value) {
    if (in_range(env, ptr, i)) OBJ(ByteVec, ptr)->bytes[i] = value;
}

JNI(jlong, NativeGenericProcessorEventParamsJNI, new_1GenericProcessorEventParamsNative_1_1SWIG_10)(JNIEnv *env, jclass cls, jstring desc) {
    char *text = copy_string(env, desc);
    jlong ptr = PTR(new_params(sizeof(Params), GENERIC, text ? text : ""));
    free(text);
    return ptr;
}

JNI(jstring, NativeGenericProcessorEventParamsJNI, GenericProcessorEventParamsNative_1GetParamsDescription)(JNIEnv *env, jclass cls, jlong ptr, jobject jp) {
    return description(env, ptr);
}

JNI(jlong, NativeTokenEventParamsJNI, new_1TokenEventParamsNative)(JNIEnv *env, jclass cls, jstring tokenId, jint state) {
    TokenParams *t = (TokenParams *)new_params(sizeof(TokenParams), TOKEN, "Token event");
    t->tokenId = copy_string(env, tokenId);
    t->state = state;
    return PTR(t);
}

JNI(jstring, NativeTokenEventParamsJNI, TokenEventParamsNative_1mTokenId_1get)(JNIEnv *env, jclass cls, jlong ptr, jobject jp) {
    return (*env)->NewStringUTF(env, OBJ(TokenParams, ptr)->tokenId);
}

JNI(jint, NativeTokenEventParamsJNI, TokenEventParamsNative_1mTokenState_1get)(JNIEnv *env, jclass cls, jlong ptr, jobject jp) {
    return OBJ(TokenParams, ptr)->state;
}

JNI(jlong, NativeCheckedFilePreparedEventParamsJNI, new_1CheckedFilePreparedEventParamsNative)(JNIEnv *env, jclass cls) {
    return PTR(new_params(sizeof(CheckedParams), CHECKED, "Checked files prepared"));
}

JNI(void, NativeCheckedFilePreparedEventParamsJNI, CheckedFilePreparedEventParamsNative_1AddCheckedFilePath)(JNIEnv *env, jclass cls, jlong ptr, jobject jp, jstring path) {
    CheckedParams *c = OBJ(CheckedParams, ptr);
    c->paths = realloc(c->paths, (c->count + 1) * sizeof(char *));
    c->paths[c->count++] = copy_string(env, path);
}

JNI(jint, NativeCheckedFilePreparedEventParamsJNI, CheckedFilePreparedEventParamsNative_1GetNumberOfCheckedFiles)(JNIEnv *env, jclass cls, jlong ptr, jobject jp) {
    return OBJ(CheckedParams, ptr)->count;
}

JNI(jstring, NativeCheckedFilePreparedEventParamsJNI, CheckedFilePreparedEventParamsNative_1GetCheckedFilePath)(JNIEnv *env, jclass cls, jlong ptr, jobject jp, jint i) {
    return (*env)->NewStringUTF(env, OBJ(CheckedParams, ptr)->paths[i]);
}

JNI(jstring, NativeProcessorStatusParamsJNI, IProcessorStatusParamsNative_1GetDescription)(JNIEnv *env, jclass cls, jlong ptr, jobject jp) {
    return description(env, ptr);
}

JNI(jlong, NativeAudioProcessorIdleStatusParamsJNI, new_1AudioProcessorIdleStatusParamsNative_1_1SWIG_10)(JNIEnv *env, jclass cls, jstring processorName) {
    char text[300];
    const char *name = (*env)->GetStringUTFChars(env, processorName, NULL);
    snprintf(text, sizeof text, "%s is idle", name);
    (*env)->ReleaseStringUTFChars(env, processorName, name);
    return PTR(new_params(sizeof(Params), IDLE_STATUS, text));
}

JNI(jstring, NativeAudioProcessorIdleStatusParamsJNI, AudioProcessorIdleStatusParamsNative_1GetDescription)(JNIEnv *env, jclass cls, jlong ptr, jobject jp) {
    return description(env, ptr);
}

JNI(jlong, NativeFailureParamsJNI, new_1FailureParamsNative)(JNIEnv *env, jclass cls, jstring message) {
    FailureParams *f = calloc(1, sizeof(FailureParams));
    f->message = copy_string(env, message);
    return PTR(f);
}

JNI(void, NativeFailureParamsJNI, delete_1FailureParamsNative)(JNIEnv *env, jclass cls, jlong ptr) {
    free(OBJ(FailureParams, ptr)->message);
    free(OBJ(FailureParams, ptr));
}

JNI(jstring, NativeFailureParamsJNI, FailureParamsNative_1mMessage_1get)(JNIEnv *env, jclass cls, jlong ptr, jobject jp) {
    return (*env)->NewStringUTF(env, OBJ(FailureParams, ptr)->message);
}

/* ---- configuration and device information ---- */

JNI(jlong, NativeConfigurationMapJNI, new_1ConfigurationMap)(JNIEnv *env, jclass cls) {
    return PTR(calloc(1, sizeof(ConfigMap)));
}

JNI(void, NativeConfigurationMapJNI, delete_1ConfigurationMap)(JNIEnv *env, jclass cls, jlong ptr) {
    ConfigMap *m = OBJ(ConfigMap, ptr);
    for (int i = 0; i < m->count; i++) {
        free(m->keys[i]);
        free(m->values[i]);
    }
    free(m->keys);
    free(m->values);
    free(m);
}

JNI(void, NativeConfigurationMapJNI, ConfigurationMap_1set)(JNIEnv *env, jclass cls, jlong ptr, jobject jm, jstring key, jstring value) {
    ConfigMap *m = OBJ(ConfigMap, ptr);
    m->keys = realloc(m->keys, (m->count + 1) * sizeof(char *));
    m->values = realloc(m->values, (m->count + 1) * sizeof(char *));
    m->keys[m->count] = copy_string(env, key);
    m->values[m->count++] = copy_string(env, value);
}

JNI(jlong, NativeGSMInfoJNI, new_1GSMInfo)(JNIEnv *env, jclass cls) {
    return PTR(calloc(1, sizeof(int)));
}

JNI(void, NativeGSMInfoJNI, delete_1GSMInfo)(JNIEnv *env, jclass cls, jlong ptr) {
    free(OBJ(int, ptr));
}

JNI(jlong, NativeGPSInfoJNI, new_1GPSInfo)(JNIEnv *env, jclass cls) {
    return PTR(calloc(1, sizeof(int)));
}

JNI(void, NativeGPSInfoJNI, delete_1GPSInfo)(JNIEnv *env, jclass cls, jlong ptr) {
    free(OBJ(int, ptr));
}
