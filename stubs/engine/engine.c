/*
 * Stand-in for the game's native engine, libFIFAMobileNeon, which can't be had: it implements
 * every native method of the Java tree. Each call prints one line to stderr, "engine: <Method>(<args>)",
 * and, when the environment names a file in ENGINE_LOG, appends the same line there. It returns
 * plain values: NativeLocalizeString returns its key, NativeAreWeInHomeMenu true, other booleans false.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "com_ea_EAWebView_EAWebView.h"
#include "com_ea_eadp_browserprovider_BrowserViewActivity.h"
#include "com_rallaria_pandora_imagepicker_AndroidGallery.h"
#include "com_syrotro_gcloud_msdk_tools_ThreadUtils_NativeRunnable.h"
#include "com_tencent_fifamobile_FifaMainActivity.h"
#include "com_tencent_fifamobile_GameletService.h"

#define TEXT 1024

static void report(const char *format, ...)
{
    char line[4 * TEXT];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    fprintf(stderr, "engine: %s\n", line);
    fflush(stderr);
    const char *log = getenv("ENGINE_LOG");
    if (log != NULL && *log != '\0') {
        FILE *file = fopen(log, "a");
        if (file != NULL) {
            fprintf(file, "engine: %s\n", line);
            fclose(file);
        }
    }
}

static const char *text(JNIEnv *env, char *buffer, jstring value)
{
    if (value == NULL) {
        return "null";
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(buffer, TEXT, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return buffer;
}

/* An object argument is printed as its class name. */
static const char *object(JNIEnv *env, char *buffer, jobject value)
{
    if (value == NULL) {
        return "null";
    }
    jclass type = (*env)->GetObjectClass(env, value);
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jmethodID getName = (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;");
    jstring name = (jstring) (*env)->CallObjectMethod(env, type, getName);
    return text(env, buffer, name);
}

JNIEXPORT void JNICALL Java_com_ea_EAWebView_EAWebView_LoadNativeDataAsync(JNIEnv *env, jclass cls, jstring url, jobject callback)
{
    char urlText[TEXT];
    char callbackText[TEXT];
    report("LoadNativeDataAsync(%s, %s)", text(env, urlText, url), object(env, callbackText, callback));
}

JNIEXPORT void JNICALL Java_com_ea_EAWebView_EAWebView_onPageProgressChangedNative(JNIEnv *env, jclass cls, jint progress)
{
    report("onPageProgressChangedNative(%d)", (int) progress);
}

JNIEXPORT void JNICALL Java_com_ea_EAWebView_EAWebView_OnPageStartedNative(JNIEnv *env, jclass cls, jstring url)
{
    char urlText[TEXT];
    report("OnPageStartedNative(%s)", text(env, urlText, url));
}

JNIEXPORT void JNICALL Java_com_ea_EAWebView_EAWebView_OnPageFinishedNative(JNIEnv *env, jclass cls, jstring url, jint code)
{
    char urlText[TEXT];
    report("OnPageFinishedNative(%s, %d)", text(env, urlText, url), (int) code);
}

JNIEXPORT void JNICALL Java_com_ea_EAWebView_EAWebView_OnPageErrorReceivedNative(JNIEnv *env, jclass cls, jstring url, jint errorCode, jstring description)
{
    char urlText[TEXT];
    char descriptionText[TEXT];
    report("OnPageErrorReceivedNative(%s, %d, %s)", text(env, urlText, url), (int) errorCode, text(env, descriptionText, description));
}

JNIEXPORT void JNICALL Java_com_ea_EAWebView_EAWebView_OnJsResultNative(JNIEnv *env, jclass cls, jstring output)
{
    char outputText[TEXT];
    report("OnJsResultNative(%s)", text(env, outputText, output));
}

JNIEXPORT void JNICALL Java_com_ea_EAWebView_EAWebView_OnWebViewCheckFinish(JNIEnv *env, jclass cls, jboolean isSuccessful)
{
    report("OnWebViewCheckFinish(%s)", isSuccessful ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_ea_EAWebView_EAWebView_StartupNative(JNIEnv *env, jclass cls, jobject mainActivity)
{
    char mainActivityText[TEXT];
    report("StartupNative(%s)", object(env, mainActivityText, mainActivity));
}

JNIEXPORT void JNICALL Java_com_ea_EAWebView_EAWebView_ShutdownNative(JNIEnv *env, jclass cls)
{
    report("ShutdownNative()");
}

JNIEXPORT void JNICALL Java_com_ea_eadp_browserprovider_BrowserViewActivity_onBrowserError(JNIEnv *env, jclass cls, jlong ptrHolder, jstring domain, jint code, jstring message)
{
    char domainText[TEXT];
    char messageText[TEXT];
    report("onBrowserError(%lld, %s, %d, %s)", (long long) ptrHolder, text(env, domainText, domain), (int) code, text(env, messageText, message));
}

JNIEXPORT void JNICALL Java_com_ea_eadp_browserprovider_BrowserViewActivity_onBrowserCallbackUrl(JNIEnv *env, jobject self, jlong ptrHolder, jstring callbackUrl)
{
    char callbackUrlText[TEXT];
    report("onBrowserCallbackUrl(%lld, %s)", (long long) ptrHolder, text(env, callbackUrlText, callbackUrl));
}

JNIEXPORT void JNICALL Java_com_ea_eadp_browserprovider_BrowserViewActivity_onBrowserCancel(JNIEnv *env, jobject self, jlong ptrHolder)
{
    report("onBrowserCancel(%lld)", (long long) ptrHolder);
}

JNIEXPORT void JNICALL Java_com_ea_eadp_browserprovider_BrowserViewActivity_onBrowserDispose(JNIEnv *env, jobject self, jlong ptrHolder)
{
    report("onBrowserDispose(%lld)", (long long) ptrHolder);
}

JNIEXPORT void JNICALL Java_com_rallaria_pandora_imagepicker_AndroidGallery_nativePostLiveEvent(JNIEnv *env, jclass cls, jint eventType, jint time, jint spid, jstring sender)
{
    char senderText[TEXT];
    report("nativePostLiveEvent(%d, %d, %d, %s)", (int) eventType, (int) time, (int) spid, text(env, senderText, sender));
}

JNIEXPORT void JNICALL Java_com_syrotro_gcloud_msdk_tools_ThreadUtils_00024NativeRunnable_nativeCallback(JNIEnv *env, jclass cls, jlong callbackPtr, jlong threadId)
{
    report("nativeCallback(%lld, %lld)", (long long) callbackPtr, (long long) threadId);
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_NativeDolphinOkClicked(JNIEnv *env, jobject self)
{
    report("NativeDolphinOkClicked()");
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_NativeDolphinProceedWithDownload(JNIEnv *env, jobject self)
{
    report("NativeDolphinProceedWithDownload()");
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_NativeDolphinCancelClicked(JNIEnv *env, jobject self)
{
    report("NativeDolphinCancelClicked()");
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_NativeDolphinUserCancelledAfterDownload(JNIEnv *env, jobject self)
{
    report("NativeDolphinUserCancelledAfterDownload()");
}

JNIEXPORT jboolean JNICALL Java_com_tencent_fifamobile_FifaMainActivity_NativeAreWeInHomeMenu(JNIEnv *env, jobject self)
{
    report("NativeAreWeInHomeMenu()");
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_tencent_fifamobile_FifaMainActivity_NativeOnBackPressedMadden(JNIEnv *env, jobject self)
{
    report("NativeOnBackPressedMadden()");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_NativeSocialDialogError(JNIEnv *env, jobject self, jstring error)
{
    char errorText[TEXT];
    report("NativeSocialDialogError(%s)", text(env, errorText, error));
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_NativeSocialDialogCancelled(JNIEnv *env, jobject self)
{
    report("NativeSocialDialogCancelled()");
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_NativeSocialDialogCompleted(JNIEnv *env, jobject self)
{
    report("NativeSocialDialogCompleted()");
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_NativeSocialSessionStateUpdated(JNIEnv *env, jobject self)
{
    report("NativeSocialSessionStateUpdated()");
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_InitJNIClasses(JNIEnv *env, jobject self)
{
    report("InitJNIClasses()");
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_SetStartArgument(JNIEnv *env, jobject self, jstring keyHalf, jstring valueHalf)
{
    char keyHalfText[TEXT];
    char valueHalfText[TEXT];
    report("SetStartArgument(%s, %s)", text(env, keyHalfText, keyHalf), text(env, valueHalfText, valueHalf));
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_SetUserAudioOn(JNIEnv *env, jobject self)
{
    report("SetUserAudioOn()");
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_SetUserAudioOff(JNIEnv *env, jobject self)
{
    report("SetUserAudioOff()");
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_PreInitNative(JNIEnv *env, jobject self)
{
    report("PreInitNative()");
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_PreInitialize(JNIEnv *env, jobject self)
{
    report("PreInitialize()");
}

JNIEXPORT jstring JNICALL Java_com_tencent_fifamobile_FifaMainActivity_NativeLocalizeString(JNIEnv *env, jobject self, jstring utfName)
{
    char utfNameText[TEXT];
    report("NativeLocalizeString(%s)", text(env, utfNameText, utfName));
    return utfName;
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_NativeShowPromoMovieMessage(JNIEnv *env, jobject self)
{
    report("NativeShowPromoMovieMessage()");
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_NativeOnScreenshotComplete(JNIEnv *env, jobject self, jboolean success)
{
    report("NativeOnScreenshotComplete(%s)", success ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_NativeOnCompressImageComplete(JNIEnv *env, jobject self, jboolean success)
{
    report("NativeOnCompressImageComplete(%s)", success ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_NativeOnSavePictureComplete(JNIEnv *env, jobject self, jboolean success)
{
    report("NativeOnSavePictureComplete(%s)", success ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_NativeOnCaptureScreenPermissionComplete(JNIEnv *env, jobject self, jboolean success)
{
    report("NativeOnCaptureScreenPermissionComplete(%s)", success ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_FifaMainActivity_NativeRequestPermissionsComplete(JNIEnv *env, jobject self, jboolean success)
{
    report("NativeRequestPermissionsComplete(%s)", success ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_GameletService_NativeOnGetErrorDelegate(JNIEnv *env, jclass cls, jint error, jstring op)
{
    char opText[TEXT];
    report("NativeOnGetErrorDelegate(%d, %s)", (int) error, text(env, opText, op));
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_GameletService_NativeOnRefreshUserDataDelegate(JNIEnv *env, jobject self)
{
    report("NativeOnRefreshUserDataDelegate()");
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_GameletService_NativeOnSDKMessageDelegate(JNIEnv *env, jobject self, jstring message)
{
    char messageText[TEXT];
    report("NativeOnSDKMessageDelegate(%s)", text(env, messageText, message));
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_GameletService_NativeOnViewAboutToDestroyDelegate(JNIEnv *env, jobject self, jstring type, jstring info)
{
    char typeText[TEXT];
    char infoText[TEXT];
    report("NativeOnViewAboutToDestroyDelegate(%s, %s)", text(env, typeText, type), text(env, infoText, info));
}

JNIEXPORT void JNICALL Java_com_tencent_fifamobile_GameletService_NativeOnViewCreatedDelegate(JNIEnv *env, jobject self, jstring type, jstring info)
{
    char typeText[TEXT];
    char infoText[TEXT];
    report("NativeOnViewCreatedDelegate(%s, %s)", text(env, typeText, type), text(env, infoText, info));
}
