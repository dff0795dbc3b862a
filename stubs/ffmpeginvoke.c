/*
 * Stand-in for the native library ffmpeginvoke, which is built for phones and can't be had here.
 * run hands the command (cmds[0] is "ffmpeg") to the machine's ffmpeg program, standard input
 * closed, and returns its exit status, or -1 when the program can't be started. YUVtoRBG converts
 * an NV21 camera frame into ARGB pixels.
 */
#include <jni.h>
#include <fcntl.h>
#include <spawn.h>
#include <stdlib.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jint JNICALL Java_co_lordevan_android_recorder_FFmpegInvoke_run(JNIEnv *env, jobject self, jstring path, jobjectArray cmds)
{
	int n = (*env)->GetArrayLength(env, cmds);
	char **argv = calloc(n + 1, sizeof(char *));
	jstring *strings = calloc(n, sizeof(jstring));
	for (int i = 0; i < n; i++) {
		strings[i] = (*env)->GetObjectArrayElement(env, cmds, i);
		argv[i] = (char *) (*env)->GetStringUTFChars(env, strings[i], NULL);
	}
	posix_spawn_file_actions_t actions;
	posix_spawn_file_actions_init(&actions);
	posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
	pid_t pid;
	int status = -1;
	if (n > 0 && posix_spawnp(&pid, argv[0], &actions, NULL, argv, environ) == 0) {
		if (waitpid(pid, &status, 0) < 0 || !WIFEXITED(status))
			status = -1;
		else
			status = WEXITSTATUS(status);
	}
	posix_spawn_file_actions_destroy(&actions);
	for (int i = 0; i < n; i++) {
		(*env)->ReleaseStringUTFChars(env, strings[i], argv[i]);
		(*env)->DeleteLocalRef(env, strings[i]);
	}
	free(strings);
	free(argv);
	return status;
}

static int clamp(int v)
{
	return v < 0 ? 0 : (v > 255 ? 255 : v);
}

JNIEXPORT void JNICALL Java_co_lordevan_android_recorder_FFmpegInvoke_YUVtoRBG(JNIEnv *env, jobject self, jintArray pixels, jbyteArray yuv, jint width, jint height)
{
	jint *out = (*env)->GetIntArrayElements(env, pixels, NULL);
	jbyte *in = (*env)->GetByteArrayElements(env, yuv, NULL);
	unsigned char *y = (unsigned char *) in, *vu = y + width * height;
	for (int j = 0; j < height; j++) {
		for (int i = 0; i < width; i++) {
			/* NV21: after the luma plane, one V,U pair for each 2x2 block. */
			int c = y[j * width + i] - 16;
			int k = (j / 2) * width + (i & ~1);
			int v = vu[k] - 128, u = vu[k + 1] - 128;
			if (c < 0)
				c = 0;
			int r = clamp((298 * c + 409 * v + 128) >> 8);
			int g = clamp((298 * c - 100 * u - 208 * v + 128) >> 8);
			int b = clamp((298 * c + 516 * u + 128) >> 8);
			out[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
	}
	(*env)->ReleaseByteArrayElements(env, yuv, in, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, pixels, out, 0);
}
