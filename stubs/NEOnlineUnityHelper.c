/*
 * Stand-in for the game's native library libNEOnlineUnityHelper.so, which is not in this
 * repository: the receiving end of MainActivity's two native methods. It prints what it is given,
 * so a run shows the share codes and the unpacking progress that the game would get.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_netease_sh_idol_MainActivity_nativeShareResult(JNIEnv *env, jclass cls, jint result)
{
    printf("nativeShareResult %d\n", (int) result);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_netease_sh_idol_MainActivity_nativeObbUnzipProgress(JNIEnv *env, jclass cls, jint progress, jint size)
{
    printf("nativeObbUnzipProgress %d/%d\n", (int) progress, (int) size);
    fflush(stdout);
}
