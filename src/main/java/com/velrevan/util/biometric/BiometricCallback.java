/*
 * Contract through which BiometricPromptHelper reports. The first five methods say why no prompt
 * was shown, and at most one of them is called per authenticate. The rest relay the prompt's own
 * events and its negative button.
 */
package com.velrevan.util.biometric;

/**
 * What BiometricPromptHelper reports: first what stops the prompt from showing, then its results.
 */
public interface BiometricCallback {
	void onSdkVersionNotSupported();

	void onBiometricAuthenticationNotSupported();

	void onBiometricAuthenticationNotAvailable();

	void onBiometricAuthenticationPermissionNotGranted();

	/**
	 * error is the caught RuntimeException's message and may be null.
	 */
	void onBiometricAuthenticationInternalError(String error);

	void onAuthenticationFailed();

	void onAuthenticationCancelled();

	void onAuthenticationSuccessful();

	void onAuthenticationHelp(int helpCode, CharSequence helpString);

	void onAuthenticationError(int errorCode, CharSequence errString);
}
