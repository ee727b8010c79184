/*
 * Stand-in for libmunchyapplib, the native game engine (game logic and GL drawing), which is not
 * part of this project. It only implements MunchyRenderer's native methods: each prints its name
 * and what it received to standard error. It draws nothing and never calls the Bridge back.
 */
#include <jni.h>
#include <stdio.h>

#define FN(name) JNIEXPORT void JNICALL Java_com_privador_lib_MunchyRenderer_##name
#define SAY(...) (fprintf(stderr, __VA_ARGS__), fflush(stderr))

FN(nativeTouchesMove)(JNIEnv *env, jclass cls, jint x, jint y) { SAY("nativeTouchesMove %d %d\n", x, y); }
FN(nativeKeyPress)(JNIEnv *env, jclass cls, jint key) { SAY("nativeKeyPress %d\n", key); }
FN(nativeTouchesCancel)(JNIEnv *env, jclass cls, jint x, jint y) { SAY("nativeTouchesCancel %d %d\n", x, y); }
FN(nativeTouchesBegin)(JNIEnv *env, jclass cls, jint x, jint y) { SAY("nativeTouchesBegin %d %d\n", x, y); }
FN(nativeTouchesEnd)(JNIEnv *env, jclass cls, jint x, jint y) { SAY("nativeTouchesEnd %d %d\n", x, y); }
FN(nativeInit)(JNIEnv *env, jclass cls, jint w, jint h) { SAY("nativeInit %d %d\n", w, h); }
FN(nativeResize)(JNIEnv *env, jclass cls, jint w, jint h) { SAY("nativeResize %d %d\n", w, h); }
FN(nativePause)(JNIEnv *env, jclass cls) { SAY("nativePause\n"); }
FN(nativeResume)(JNIEnv *env, jclass cls) { SAY("nativeResume\n"); }
FN(nativeRender)(JNIEnv *env, jclass cls, jobject bridge) { SAY("nativeRender %s\n", bridge ? "bridge" : "null"); }

FN(nativeSetPaths)(JNIEnv *env, jclass cls, jstring apkPath, jstring storagePath)
{
	const char *apk = (*env)->GetStringUTFChars(env, apkPath, NULL);
	const char *storage = (*env)->GetStringUTFChars(env, storagePath, NULL);
	SAY("nativeSetPaths %s %s\n", apk, storage);
	(*env)->ReleaseStringUTFChars(env, apkPath, apk);
	(*env)->ReleaseStringUTFChars(env, storagePath, storage);
}
