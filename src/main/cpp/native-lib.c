#include <jni.h>

/* MainActivity.stringFromJNI() */
JNIEXPORT jstring JNICALL
Java_com_belrotor_gifmaker_activity_MainActivity_stringFromJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "Hello from C");
}
