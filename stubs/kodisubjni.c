/*
 * Stand-in for kodisubjni, the set-top box's native subtitle library, which can't be had off the box.
 * It implements only the native method that SubtitleUtils declares, so that the player runs on a
 * development machine: the box's library answers the index of its current subtitle, and this
 * stand-in always answers 0, the first subtitle file found beside the video.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_org_lannozo_kodi_SubTitle_src_com_ztesubtitleparser_SubtitleUtils_getCurrentInSubtitleIndexByJni(JNIEnv *env, jobject thiz)
{
	(void) env;
	(void) thiz;
	return 0;
}
