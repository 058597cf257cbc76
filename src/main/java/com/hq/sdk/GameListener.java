package com.hq.sdk;

/**
 * What GameCenter reports back to the game. Codes follow the SDK: 1000 is success.
 */
public interface GameListener {

	void onInitialized(int retCode);

	void onLoginFinished(String loginInfo);

	void onLogoutFinished(int retCode);

	void onPayFinished(int retCode, String info);

	void onExitEnd(int retCode);

	void initGoogleAIDDone(String AID);
}
