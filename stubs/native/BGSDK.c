/* Stand-in for the SDK's bridge to the game's C++ code (libBGSDK). No profile override is set, so
 * the profile comes back as given; the other calls have no C++ side to reach. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_dralato_sdk_BG_getOverriddenUserAppProfile(JNIEnv *env, jclass cls,
        jstring userAppProfile, jstring userId) {
    return userAppProfile;
}

JNIEXPORT void JNICALL Java_com_dralato_sdk_BG_initSDKInternal(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_dralato_sdk_BG_connectedToService(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_dralato_sdk_internal_Native_userUpdated(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_dralato_sdk_internal_Native_overlayStateChanged(JNIEnv *env, jclass cls) {
}
