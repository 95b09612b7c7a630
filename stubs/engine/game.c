// Stand-in for the native game engine: each GameView native method logs its name and arguments.
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define F(type, name, ...) JNIEXPORT type JNICALL Java_com_welberex_GameView_##name(JNIEnv *e, jobject view, ##__VA_ARGS__)
#define B(value) ((value) ? "true" : "false")

static __thread char mSlots[8][4096];
static __thread int mNext;

// Logs the formatted message through android.util.Log.i("engine", ...).
static void say(JNIEnv *e, const char *format, ...)
{
	char message[8192];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof message, format, args);
	va_end(args);
	jclass log = (*e)->FindClass(e, "android/util/Log");
	if (log == NULL)
		return;
	jmethodID info = (*e)->GetStaticMethodID(e, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*e)->CallStaticIntMethod(e, log, info, (*e)->NewStringUTF(e, "engine"), (*e)->NewStringUTF(e, message));
}

// Appends text to a slot, cut at its end.
static void add(char *slot, const char *text)
{
	size_t length = strlen(slot);
	snprintf(slot + length, sizeof mSlots[0] - length, "%s", text);
}

// Appends a Java string (null as "null") to a slot.
static void append(JNIEnv *e, char *slot, jstring str)
{
	const char *chars = str ? (*e)->GetStringUTFChars(e, str, NULL) : "null";
	add(slot, chars);
	if (str)
		(*e)->ReleaseStringUTFChars(e, str, chars);
}

// A Java string copied into the next of the scratch slots.
static char *s(JNIEnv *e, jstring str)
{
	char *slot = mSlots[mNext++ % 8];
	slot[0] = 0;
	append(e, slot, str);
	return slot;
}

// A String[] as "[a, b]".
static char *list(JNIEnv *e, jobjectArray array)
{
	if (array == NULL)
		return s(e, NULL);
	char *slot = mSlots[mNext++ % 8];
	strcpy(slot, "[");
	for (int i = 0; i < (*e)->GetArrayLength(e, array); i++)
	{
		jstring item = (*e)->GetObjectArrayElement(e, array, i);
		add(slot, i ? ", " : "");
		append(e, slot, item);
		(*e)->DeleteLocalRef(e, item);
	}
	add(slot, "]");
	return slot;
}

F(jstring, nativeGetProfileName) { say(e, "nativeGetProfileName()"); return NULL; }
F(jstring, nativeGetPurchaseNameById, jstring id) { say(e, "nativeGetPurchaseNameById(%s)", s(e, id)); return id; }
F(void, nativeOnFacebookActionCompleted, jint action, jint status, jstring responce) { say(e, "nativeOnFacebookActionCompleted(%d, %d, %s)", action, status, s(e, responce)); }
F(void, nativeOnSponsorpayCurrency, jint status, jstring currencyName, jdouble amount) { say(e, "nativeOnSponsorpayCurrency(%d, %s, %g)", status, s(e, currencyName), amount); }
F(void, nativeOnSponsorpayFeatures, jint status, jobjectArray validFeatures) { say(e, "nativeOnSponsorpayFeatures(%d, %s)", status, list(e, validFeatures)); }
F(void, nativeOnSponsorpayOffers, jint status, jstring offers) { say(e, "nativeOnSponsorpayOffers(%d, %s)", status, s(e, offers)); }
F(void, nativeOnSubmitAchievement, jstring achievementID, jboolean status) { say(e, "nativeOnSubmitAchievement(%s, %s)", s(e, achievementID), B(status)); }
F(void, nativeOnSubmitHighscore, jint score, jstring leaderboardID, jboolean status) { say(e, "nativeOnSubmitHighscore(%d, %s, %s)", score, s(e, leaderboardID), B(status)); }
F(jint, nativeOnRetrieveScore, jdoubleArray scores) { say(e, "nativeOnRetrieveScore(double[%d])", scores ? (*e)->GetArrayLength(e, scores) : 0); return 0; }
F(void, nativeOnRated, jint ratedDays) { say(e, "nativeOnRated(%d)", ratedDays); }
F(void, nativeOnMoreGamesDataReceived) { say(e, "nativeOnMoreGamesDataReceived()"); }
F(void, nativeOnReward, jlong reward) { say(e, "nativeOnReward(%lld)", (long long) reward); }
F(void, nativeOnRewardComplete) { say(e, "nativeOnRewardComplete()"); }
F(void, nativeOnPurchaseError, jstring purchaseId, jstring error) { say(e, "nativeOnPurchaseError(%s, %s)", s(e, purchaseId), s(e, error)); }
F(void, nativeOnPurchase, jint purchaseStatus, jstring purchaseId, jint purchaseQuantity, jstring transactionId) { say(e, "nativeOnPurchase(%d, %s, %d, %s)", purchaseStatus, s(e, purchaseId), purchaseQuantity, s(e, transactionId)); }
F(void, nativeOnPauseMusic) { say(e, "nativeOnPauseMusic()"); }
F(void, nativeOnResumeMusic) { say(e, "nativeOnResumeMusic()"); }
F(void, nativeSponsorpayUnlockOfferWallFinished, jint finishCode) { say(e, "nativeSponsorpayUnlockOfferWallFinished(%d)", finishCode); }
F(void, nativeOnKeyEvent, jint action, jint keyCode, jint unicode) { say(e, "nativeOnKeyEvent(%d, %d, %d)", action, keyCode, unicode); }
F(void, nativeInit, jstring supportedLanguage, jstring dataFolder, jstring userDataFolder, jint platformType, jint textureCompression, jstring glExtensionsString, jstring udid, jobjectArray supportedFeatures)
{
	say(e, "nativeInit(%s, %s, %s, %d, %d, %s, %s, %s)", s(e, supportedLanguage), s(e, dataFolder), s(e, userDataFolder), platformType, textureCompression, s(e, glExtensionsString), s(e, udid), list(e, supportedFeatures));
}
F(void, nativeInitGL) { say(e, "nativeInitGL()"); }
F(void, nativeContextLost) { say(e, "nativeContextLost()"); }
F(jint, nativeResize, jint width, jint height, jint nativeWidth, jint nativeHeight) { say(e, "nativeResize(%d, %d, %d, %d)", width, height, nativeWidth, nativeHeight); return 0; }
F(void, nativeOnTouchEvent, jint event, jfloat x, jfloat y, jint pointerId) { say(e, "nativeOnTouchEvent(%d, %g, %g, %d)", event, x, y, pointerId); }
F(void, nativeOnTextEdited, jstring text) { say(e, "nativeOnTextEdited(%s)", s(e, text)); }
F(void, nativeClearTouchTracks) { say(e, "nativeClearTouchTracks()"); }
F(void, nativeUpdate) { say(e, "nativeUpdate()"); }
F(jint, nativeOnPause) { say(e, "nativeOnPause()"); return 0; }
F(jint, nativeOnResume) { say(e, "nativeOnResume()"); return 0; }
F(jint, nativeShutdown) { say(e, "nativeShutdown()"); return 0; }
F(jint, nativeOnGlobalTimestamp, jlong timestamp) { say(e, "nativeOnGlobalTimestamp(%lld)", (long long) timestamp); return 0; }
F(void, nativeOnRestoreTransactionResponse, jint status) { say(e, "nativeOnRestoreTransactionResponse(%d)", status); }
