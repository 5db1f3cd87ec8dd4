/*
 * 开锁密码：由密钥、车锁连接次数和车锁MAC算出开锁命令里的4字节密码。
 * 按顺序把密钥(2字节)、连接次数(4字节)、MAC的每个short(高字节在前)逐字节做FNV-1a，
 * 结果高字节在前；车锁用同样的算法校验，任何一个输入字节变了密码都会变。
 */
#include <jni.h>

#define FNV_OFFSET 2166136261u
#define FNV_PRIME 16777619u

static unsigned int mix(unsigned int hash, unsigned char b)
{
	return (hash ^ b) * FNV_PRIME;
}

JNIEXPORT jbyteArray JNICALL Java_ui_content_MainActivity_MyCallEncrypt(JNIEnv *env, jclass clazz,
		jshort key, jint count, jshortArray mac)
{
	unsigned int hash = FNV_OFFSET;
	int i;
	jsize length = (*env)->GetArrayLength(env, mac);
	jshort *shorts = (*env)->GetShortArrayElements(env, mac, NULL);
	jbyte password[4];
	jbyteArray result;

	hash = mix(hash, (unsigned char) (key >> 8));
	hash = mix(hash, (unsigned char) key);
	for (i = 24; i >= 0; i -= 8) {
		hash = mix(hash, (unsigned char) (count >> i));
	}
	for (i = 0; i < length; i++) {
		hash = mix(hash, (unsigned char) (shorts[i] >> 8));
		hash = mix(hash, (unsigned char) shorts[i]);
	}
	(*env)->ReleaseShortArrayElements(env, mac, shorts, JNI_ABORT);

	for (i = 0; i < 4; i++) {
		password[i] = (jbyte) (hash >> (24 - 8 * i));
	}
	result = (*env)->NewByteArray(env, 4);
	(*env)->SetByteArrayRegion(env, result, 0, 4, password);
	return result;
}
